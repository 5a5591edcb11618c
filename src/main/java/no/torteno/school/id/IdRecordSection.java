/*
 * Defines a per-ping aspect section named "Id" whose factory methods each return a new
 * IdValueNode. It has the same name as IdSection, which builds whole-school nodes instead.
 */
package no.torteno.school.id;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class IdRecordSection extends PerPingAspectDefinition
{
    public IdRecordSection()
    {
        super(new Name("Id"));
    }

    public IdValueNode createNode()
    {
        return new IdValueNode(this);
    }

    @Override
    public PerPingAspect createPerPingAspect()
    {
        return createNode();
    }

    @Override
    public AspectNode getAspectNode()
    {
        return createNode();
    }
}
