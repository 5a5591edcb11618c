/*
 * Defines the whole-school aspect section named "Motion". createAspect and getAspectNode both call
 * createNode, so each call yields a new MotionNode owned by this section.
 */
package no.torteno.school.motion;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class MotionSection extends AspectDefinition
{
    public MotionSection()
    {
        super(new Name("Motion"));
    }

    public MotionNode createNode()
    {
        return new MotionNode(this);
    }

    @Override
    public Aspect createAspect()
    {
        return createNode();
    }

    @Override
    public AspectNode getAspectNode()
    {
        return createNode();
    }

}
