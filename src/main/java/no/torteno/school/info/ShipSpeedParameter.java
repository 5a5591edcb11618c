/*
 * Float school parameter whose export name is always "Ship.speed", whatever Name it is built with;
 * unit and format go to the superclass.
 */
package no.torteno.school.info;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class ShipSpeedParameter extends FloatSchoolParameter
{
    @SuppressWarnings("unused")
    ShipSpeedParameter(InfoNode infoNode, Name name, String unit, String format)
    {
        super(name, unit, format);
    }

    @Override
    public String getExportName()
    {
        return "Ship.speed";
    }
}
