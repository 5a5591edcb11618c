/*
 * Defines the whole-school aspect section named "MatchingId". createAspect and getAspectNode both
 * call createNode, so each call yields a new MatchingIdNode.
 */
package no.torteno.school.id;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class    MatchingIdSection extends AspectDefinition
{
    public MatchingIdSection()
    {
        super(new Name("MatchingId"));
    }

    public MatchingIdNode createNode()
    {
        return new MatchingIdNode(this);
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
