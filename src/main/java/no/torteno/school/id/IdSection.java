/*
 * Defines the whole-school aspect section named "Id". createAspect and getAspectNode both call
 * createNode, so each call yields a separate IdNode.
 */
package no.torteno.school.id;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class    IdSection extends AspectDefinition
{
    public IdSection()
    {
        super(new Name("Id"));
    }

    public IdNode createNode()
    {
        return new IdNode(this);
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
