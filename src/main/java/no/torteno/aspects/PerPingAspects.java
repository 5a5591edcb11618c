/*
 * Per-ping container named PerPing, filled with one aspect from each of the registry's per-ping
 * definitions, in registry order.
 */
package no.torteno.aspects;

import no.torteno.tools.parameter.Name;

public final class PerPingAspects extends AspectContainer<PerPingAspect> {

    public PerPingAspects(AspectRegistry template) {
        super(new Name("PerPing"));

        for (PerPingAspectDefinition d : template.getPingDefinitions()) {
            getAspects().add(d.createPerPingAspect());
        }
    }
}
