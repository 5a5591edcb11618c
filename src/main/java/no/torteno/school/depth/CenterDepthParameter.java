/*
 * Float school parameter holding the centre depth from CenterOutput, exported under the fixed name
 * "Center.dep" whatever its display name.
 */
package no.torteno.school.depth;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

/**
 * FloatSchoolParameter for center depth.
 */
class CenterDepthParameter extends FloatSchoolParameter {

    CenterDepthParameter(CenterOutput output, Name name, String unit, String format) {
        super(name, unit, format);
    }

    public String getExportName() {
        return "Center.dep";
    }
}
