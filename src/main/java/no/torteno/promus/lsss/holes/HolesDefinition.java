/*
 * Mask-processor group named Holes. Its createProcessor builds a new HoleStatistics bound to this
 * group on each call, and the group always reports itself disabled.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.MaskProcessorGroup;
import no.torteno.tools.parameter.Name;

public final class HolesDefinition extends MaskProcessorGroup {

    public HolesDefinition() {
        super(new Name("Holes"));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public MaskProcessor getOwnConfigurables() {
        return new HoleStatistics(this);
    }

    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }
}
