/*
 * Float school parameter named Mean with an empty unit, formatted to two decimals and exported as
 * Sv.mean.
 */
package no.torteno.school.meansv;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

final class MeanSvParameter extends FloatSchoolParameter {

    private static final Name NAME = new Name("Mean");

    MeanSvParameter() {
        super(NAME, "", "%.2f");
    }

    @Override
    public String getExportName() {
        return "Sv.mean";
    }
}
