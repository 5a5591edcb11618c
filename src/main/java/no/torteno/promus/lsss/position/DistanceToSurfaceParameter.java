package no.torteno.promus.lsss.position;

import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.tools.parameter.Name;

/** The vector from the shallowest sample of the school up to the surface. */
class DistanceToSurfaceParameter extends VecSchoolParameter
{
	/**
	 * The parent argument is not stored; only name, unit and format reach the superclass.
	 */
	DistanceToSurfaceParameter( final DistanceParameters parent,
	    final Name name, String unit, String format )
	{
		super( name, unit, format );
	}
}
