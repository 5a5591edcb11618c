/*
 * Defines the whole-school aspect named "Center"; createAspect and getAspectNode each return a new
 * DepthMeanOutput bound to this definition.
 */
package no.torteno.school.depth;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class DepthMeanFactory extends AspectDefinition {

    public DepthMeanFactory() {
        super(new Name("Center"));
    }

    public DepthMeanOutput createDepthMean() {
        return new DepthMeanOutput(this);
    }

    @Override
    public Aspect createAspect() {
        return createDepthMean();
    }

    @Override
    public AspectNode getAspectNode() {
        return createDepthMean();
    }
}
