/*
 * Holds the beam-frame position of the highest-z sample, where the surface line starts, and
 * returns false from isDisplayParameter.
 */
package no.torteno.promus.lsss.position;

import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.tools.parameter.Name;

class StartPointDistToSurfaceParameter extends VecSchoolParameter
{
	StartPointDistToSurfaceParameter( final DistanceParameters parent,
									  final Name name, String unit, String format )
	{
		super( name, unit, format );
	}

	@Override
	public boolean isDisplayParameter()
	{
		return false;
	}
}
