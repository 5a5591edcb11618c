/*
 * Mask processor group named Distribution whose processor is a DistributionAverages.
 * createProcessor and getOwnConfigurables both build a new instance bound to this group on every
 * call.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.MaskProcessorGroup;
import no.torteno.tools.parameter.Name;

public final class DistributionAspectFactory extends MaskProcessorGroup {

    public DistributionAspectFactory() {
        super(new Name("Distribution"));
    }

    public MaskProcessor getOwnConfigurables() {
        return new DistributionAverages(this);
    }

    @Override public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }
}
