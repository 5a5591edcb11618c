/*
 * Float school parameter named AlongBeamSize, in metres, printed with two decimals (3.14159
 * exports as 3.14) in a column at least eight characters wide.
 */
package no.torteno.school.beamsize;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class AlongBeamSizeParameter extends FloatSchoolParameter {
    private static final Name beamSizeName = new Name("AlongBeamSize");

    AlongBeamSizeParameter() {
        super(beamSizeName, "m", "%.2f");
    }

    @Override
    public int getMinExportWidth() {
        return 8;
    }
}
