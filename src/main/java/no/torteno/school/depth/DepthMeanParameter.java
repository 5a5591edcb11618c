/*
 * Float school parameter holding a school's mean depth, exported under the fixed name "Depth.mean"
 * whatever its display name.
 */
package no.torteno.school.depth;

import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

/**
 * FloatSchoolParameter for mean depth.
 */
class DepthMeanParameter extends FloatSchoolParameter {

    DepthMeanParameter(DepthMeanOutput output, Name name, String unit, String format) {
        super(name, unit, format);
    }

    public String getExportName() {
        return "Depth.mean";
    }
}
