/*
 * Per-ping aspect definition named VerticalSize, the same name MeanSizeFactory uses. Its factory
 * methods each return a new SizeEstimateStep, so no two callers share one.
 */
package no.torteno.school.sizemean;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class SizeEstimateFactory extends PerPingAspectDefinition {

    public SizeEstimateFactory() {
        super(new Name("VerticalSize"));
    }

    public SizeEstimateStep createStep() {
        return new SizeEstimateStep(this);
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
