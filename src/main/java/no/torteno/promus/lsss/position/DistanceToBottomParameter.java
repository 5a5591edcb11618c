/*
 * Exports "N/A" when the distance equals Float.MAX_VALUE, the value produced when no bottom was
 * found; otherwise it defers to the base export.
 */
package no.torteno.promus.lsss.position;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class DistanceToBottomParameter extends FloatSchoolParameter
{
	DistanceToBottomParameter( final DistanceParameters parent,
							   final Name name, String unit, String format )
	{
		super( name, unit, format );
	}
	
	@Override
	public String getExportValue()
	{
		// No bottom info available
		if ( getValue() == -DistanceParameters.UNSET_POINT.z() ) {
			return "N/A";
		}
		return super.getExportValue();
	}
}
