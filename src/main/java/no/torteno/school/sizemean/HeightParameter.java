/*
 * Float school parameter named Height, in metres, formatted to two decimals and exported at a
 * minimum width of 8.
 */
package no.torteno.school.sizemean;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class HeightParameter extends FloatSchoolParameter {

    private static final Name NAME = new Name("Height");

    HeightParameter() {
        super(NAME, "m", "%.2f");
    }

    @Override
    public int getMinExportWidth() {
        return 8;
    }
}
