/*
 * Float school parameter named Area, in square metres, formatted with one decimal place and
 * exported at least eight characters wide.
 */
package no.torteno.aspects.area;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

 class AreaParameter extends FloatSchoolParameter {

    private static final Name NAME = new Name("Area");

    AreaParameter() {
        super(NAME, "m^2", "%.1f");
    }

    @Override
    public int getMinExportWidth() {
        return 8;
    }
}
