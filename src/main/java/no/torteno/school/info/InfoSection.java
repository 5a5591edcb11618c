/*
 * Defines the per-ping aspect section named "Info". createPerPingAspect and getAspectNode both
 * call createNode, so each call returns a new InfoNode with this section as its owner.
 */
package no.torteno.school.info;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class InfoSection extends PerPingAspectDefinition
{
    public InfoSection()
    {
        super(new Name("Info"));
    }

    public InfoNode createNode()
    {
        return new InfoNode(this);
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
