package no.torteno.promus.lsss.position;

import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.tools.parameter.Name;

/** The vector across from the sample of the school closest to the ship's track. */
class DistanceToShipParameter extends VecSchoolParameter
{
	/**
	 * The parent argument is not stored; only name, unit and format reach the superclass.
	 */
	DistanceToShipParameter( final DistanceParameters parent,
	    final Name name, String unit, String format )
	{
		super( name, unit, format );
	}
}
