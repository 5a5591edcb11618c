package no.torteno.promus.lsss.position;

import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.tools.parameter.Name;

/** The point of the bottom under the deepest sample of the school; hidden while no bottom is detected. */
class BottomParameter extends VecSchoolParameter
{
	BottomParameter( final DistanceParameters parent,
	    final Name name, String unit, String format )
	{
		super( name, unit, format );
	}

	@Override
	public boolean isDisplayParameter()
	{
		// DistanceParameters stores UNSET_POINT when the ping carries no bottom depth items.
		return !getValue().equals( DistanceParameters.UNSET_POINT );
	}
}
