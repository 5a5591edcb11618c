/*
 * Float school parameter whose export name is always "Ship.heading", whatever Name it is built
 * with; unit and format are passed to the superclass.
 */
package no.torteno.school.info;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class ShipHeadingParameter extends FloatSchoolParameter
{
    @SuppressWarnings("unused")
    ShipHeadingParameter(InfoNode infoNode, Name name, String unit, String format)
    {
        super(name, unit, format);
    }

    @Override
    public String getExportName()
    {
        return "Ship.heading";
    }
}
