/*
 * Float school parameter named AlongRingSize, in metres, printed with two decimals (3.14159
 * exports as 3.14) in a column at least eight characters wide.
 */
package no.torteno.school.beamsize;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

class AlongRingSizeParameter extends FloatSchoolParameter {
    private static final Name ringSizeName = new Name("AlongRingSize");

    AlongRingSizeParameter() {
        super(ringSizeName, "m", "%.2f");
    }

    @Override
    public int getMinExportWidth() {
        return 8;
    }
}
