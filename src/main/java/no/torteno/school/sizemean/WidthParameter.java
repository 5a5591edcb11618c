/*
 * Float school parameter named Width, in metres, formatted to two decimals and exported at a
 * minimum width of 8.
 */
package no.torteno.school.sizemean;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class WidthParameter extends FloatSchoolParameter {

    private static final Name NAME = new Name("Width");

    WidthParameter() {
        super(NAME, "m", "%.2f");
    }

    @Override
    public int getMinExportWidth() {
        return 8;
    }
}
