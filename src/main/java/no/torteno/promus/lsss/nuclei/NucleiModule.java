/*
 * Groups nuclei statistics under the name "Nuclei" and yields a new NucleiStatistics bound to this
 * module on each processor request.
 */
package no.torteno.promus.lsss.nuclei;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.MaskProcessorGroup;
import no.torteno.tools.parameter.Name;

public final class NucleiModule extends MaskProcessorGroup {
    
    public NucleiModule() {
        super(new Name("Nuclei"));
    }
    
    @Override
    public boolean isEnabled() {
        // Returns false unconditionally; no setting is consulted.
        return false;
    }
    
    public MaskProcessor getOwnConfigurables() {
        return new NucleiStatistics(this);
    }
    

    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }
}
