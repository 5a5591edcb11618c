/*
 * Shows a vector parameter as its z value negated, formatted with one decimal, so a point below
 * zero reads as a positive depth.
 */
package no.torteno.promus.lsss.position;

import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;

class DeepestPointParameter extends VecSchoolParameter
{
	DeepestPointParameter( final DistanceParameters parent,
						   final Name name, String unit, String format )
	{
		super( name, unit, format );
	}

	@Override
	public String getDisplayValue()
	{
		return Utils.format( "%.1f", -getValue().z() );
	}
}
