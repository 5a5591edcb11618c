/*
 * Definition for the school-wide area aspect, named Area. Both createAspect and getAspectNode go
 * through createMeanAspect, so each call returns a new MeanAreaAspect bound to this definition.
 */
package no.torteno.aspects.area;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class AreaAspectDefinition extends AspectDefinition {

    public AreaAspectDefinition() {
        super(new Name("Area"));
    }

    public MeanAreaAspect createMeanAspect() {
        return new MeanAreaAspect(this);
    }

    @Override
    public Aspect createAspect() {
        return createMeanAspect();
    }

    @Override
    public AspectNode getAspectNode() {
        return createMeanAspect();
    }
}
