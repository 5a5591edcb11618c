/*
 * Per-ping definition named Area, the same name as the school-wide area definition. Each factory
 * method creates a new AreaPerPingAspect bound to this definition, so the aspect takes its name
 * from here.
 */
package no.torteno.aspects.area;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class AreaPerPingAspectDefinition extends PerPingAspectDefinition {

    public AreaPerPingAspectDefinition() {
        super(new Name("Area"));
    }

    public AreaPerPingAspect createAreaPerPingAspect() {
        return new AreaPerPingAspect(this);
    }

    @Override
    public PerPingAspect createPerPingAspect() {
        return createAreaPerPingAspect();
    }

    @Override
    public AspectNode getAspectNode() {
        return createAreaPerPingAspect();
    }
}
