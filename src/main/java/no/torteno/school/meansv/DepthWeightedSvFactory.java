/*
 * Per-ping aspect definition named Value whose factory methods each return a new
 * DepthWeightedSvStep, so createPerPingAspect and getAspectNode never share a step or its stored
 * value.
 */
package no.torteno.school.meansv;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class DepthWeightedSvFactory extends PerPingAspectDefinition {

    public DepthWeightedSvFactory() {
        super(new Name("Value"));
    }

    public DepthWeightedSvStep createStep() {
        return new DepthWeightedSvStep(this);
    }

    @Override
    public PerPingAspect createPerPingAspect() {
        return createStep();
    }

    @Override
    public AspectNode getAspectNode() {
        return createStep();
    }
}
