/*
 * A list school parameter holding the ping masks of detected holes. HoleDetector clears it on each
 * evaluation and adds one PingMaskParameter for each accepted hole. It reports itself as not a
 * display parameter.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.promus.lsss.school.aspects.PingMaskParameter;
import no.torteno.tools.parameter.Name;

class HoleMaskList extends ListSchoolParameter<PingMaskParameter> {

    HoleMaskList(HoleDetector parent, Name name, String unit, String format) {
        super(name, unit, format);
    }

    protected PingMaskParameter createMaskParameter(Name name, String unit, String format) {
        return new PingMaskParameter(name, unit);
    }

    @Override
    public boolean isDisplayParameter() {
        return false;
    }

    /**
     * New elements are mask parameters; the format argument is dropped because PingMaskParameter
     * takes only a name and a unit.
     */
    @Override
    protected BaseSchoolParameter createNewParameter(Name name, String unit, String format) {
        return createMaskParameter(name, unit, format);
    }

}
