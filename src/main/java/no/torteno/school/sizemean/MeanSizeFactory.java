/*
 * Aspect definition named VerticalSize whose factory methods each return a new MeanSizeStep, so
 * createAspect and getAspectNode never share an instance or its values.
 */
package no.torteno.school.sizemean;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class MeanSizeFactory extends AspectDefinition {

    public MeanSizeFactory() {
        super(new Name("VerticalSize"));
    }

    public MeanSizeStep createStep() {
        return new MeanSizeStep(this);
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
