/*
 * Defines the per-ping bounding-box aspect named "Box" and creates its outputs;
 * createPerPingAspect and getAspectNode each build a new BeamBoxOutput tied to this definition,
 * with nothing cached.
 */
package no.torteno.school.bounding;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class BeamBoxFactory extends PerPingAspectDefinition {

    public BeamBoxFactory() {
        super(new Name("Box", "Bounding box"));
    }

    public BeamBoxOutput createBox() {
        return new BeamBoxOutput(this);
    }

    @Override
    public PerPingAspect createPerPingAspect() {
        return createBox();
    }

    @Override
    public AspectNode getAspectNode() {
        return createBox();
    }
}
