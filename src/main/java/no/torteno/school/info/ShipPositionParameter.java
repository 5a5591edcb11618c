/*
 * Geographical position parameter that returns "Ship" as its export name prefix; the given Name is
 * passed to the superclass.
 */
package no.torteno.school.info;

import no.torteno.korona.util.schoolparameters.GeographicalPositionSchoolParameter;
import no.torteno.tools.parameter.Name;

class ShipPositionParameter extends GeographicalPositionSchoolParameter
{
    @SuppressWarnings("unused")
    ShipPositionParameter(InfoNode infoNode, Name name)
    {
        super(name);
    }

    @Override
    protected String getExportNamePrefix()
    {
        return "Ship";
    }
}
