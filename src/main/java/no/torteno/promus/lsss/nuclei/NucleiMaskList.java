/*
 * A list parameter holding nucleus ping masks. It builds each new entry as a PingMaskParameter and
 * reports itself as not a display parameter.
 */
package no.torteno.promus.lsss.nuclei;

import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.promus.lsss.school.aspects.PingMaskParameter;
import no.torteno.tools.parameter.Name;

class NucleiMaskList extends ListSchoolParameter<PingMaskParameter> {

    NucleiMaskList(NucleiDetector module, Name name, String display, String format) {
        super(name, display, format);
    }

    @Override
    protected PingMaskParameter createNewParameter(Name name, String display, String format) {
        // The format argument is dropped because PingMaskParameter is built from a name and a
        // display string only.
        return new PingMaskParameter(name, display);
    }
    
    @Override
    public boolean isDisplayParameter() {
        return false;
    }
}
