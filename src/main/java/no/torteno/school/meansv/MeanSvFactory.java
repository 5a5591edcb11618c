/*
 * Aspect definition named Value whose factory methods each return a new MeanSvStep, so
 * createAspect and getAspectNode never hand out the same instance.
 */
package no.torteno.school.meansv;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class MeanSvFactory extends AspectDefinition {

    public MeanSvFactory() {
        super(new Name("Value"));
    }

    public MeanSvStep createStep() {
        return new MeanSvStep(this);
    }

    @Override
    public Aspect createAspect() {
        return createStep();
    }

    @Override
    public AspectNode getAspectNode() {
        return createStep();
    }
}
