/*
 * Base for aspects computed for a single ping, from that ping's beam mask, the ping itself, the
 * navigator and the transducer parameters.
 */
package no.torteno.aspects;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;

public abstract class PerPingAspect extends AspectNode {

    protected PerPingAspect(AspectDefinitionBase definition) {
        super(definition);
    }

    /**
     * Returns false unless a subclass overrides it. The loop in Aspects calls apply without
     * checking this method.
     */
    public boolean isApplicable(Ping ping, PingNavigator aModel) {
        return false;
    }

    public abstract void apply(
            School school,
            BeamMaskSet mask,
            PingNavigator aModel,
            Ping ping,
            ProfosTransducerParameters model);
}
