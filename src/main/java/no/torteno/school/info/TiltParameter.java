/*
 * Float school parameter whose export name is always "Trans.tilt", whatever Name it is built with;
 * unit and format go to the superclass.
 */
package no.torteno.school.info;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class TiltParameter extends FloatSchoolParameter
{
    @SuppressWarnings("unused")
    TiltParameter(InfoNode infoNode, Name name, String unit, String format)
    {
        super(name, unit, format);
    }

    @Override
    public String getExportName()
    {
        return "Trans.tilt";
    }
}
