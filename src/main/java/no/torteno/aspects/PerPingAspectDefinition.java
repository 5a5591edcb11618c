/*
 * Definition for a per-ping aspect. The generic getAspectNode factory delegates to
 * createPerPingAspect.
 */
package no.torteno.aspects;

import no.torteno.tools.parameter.Name;

public abstract class PerPingAspectDefinition extends AspectDefinitionBase {

    protected PerPingAspectDefinition(Name name) {
        super(name);
    }

    public abstract PerPingAspect createPerPingAspect();

    @Override
    public AspectNode getAspectNode() {
        return createPerPingAspect();
    }
}
