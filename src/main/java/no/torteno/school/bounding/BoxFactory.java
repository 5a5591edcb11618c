/*
 * Defines the whole-school bounding-box aspect named "Box"; createAspect and getAspectNode each
 * return a new BoxOutput bound to this definition.
 */
package no.torteno.school.bounding;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class BoxFactory extends AspectDefinition {

    public BoxFactory() {
        super(new Name("Box", "Bounding box"));
    }

    public BoxOutput createBox() {
        return new BoxOutput(this);
    }

    @Override
    public Aspect createAspect() {
        return createBox();
    }

    @Override
    public AspectNode getAspectNode() {
        return createBox();
    }
}
