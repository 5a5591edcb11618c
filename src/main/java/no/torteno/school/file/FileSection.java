/*
 * Defines the per-ping aspect section named "File" and builds its nodes. createPerPingAspect and
 * getAspectNode both call createNode, so each call returns a new FileNode that keeps this section
 * as its owner.
 */
package no.torteno.school.file;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class FileSection extends PerPingAspectDefinition
{
    public FileSection()
    {
        super(new Name("File"));
    }

    public FileNode createNode()
    {
        return new FileNode(this);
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
