/*
 * Defines the per-ping aspect named "Center"; createPerPingAspect and getAspectNode each return a
 * new CenterOutput bound to this definition.
 */
package no.torteno.school.depth;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class CenterFactory extends PerPingAspectDefinition {

    public CenterFactory() {
        super(new Name("Center"));
    }

    public CenterOutput createCenter() {
        return new CenterOutput(this);
    }

    @Override
    public PerPingAspect createPerPingAspect() {
        return createCenter();
    }

    @Override
    public AspectNode getAspectNode() {
        return createCenter();
    }
}
