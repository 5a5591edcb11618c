/*
 * Serves as the info view for GravityCenterProcessor. It builds a scene group that holds one
 * GravityCenterDrawNode when the owning MovementModule's showGravityCenter setting is on, and it
 * provides the GLU instance the draw node uses.
 */
package no.torteno.promus.lsss.movement;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;

public final class GravityCenterView extends ParameterTable {
    
    private final JoglGroupNode group = new JoglGroupNode();
    final GLU glu = new GLU();

    public GravityCenterView(MaskConfigurable processor) {
        super(processor);
    }
    
    final GravityCenterProcessor getProcessor() {
        return (GravityCenterProcessor) getConfigurable();
    }

    @Override
    public JoglNode createNode() {
        // The same group object is reused and cleared each time, so repeated calls don't stack
        // draw nodes.
        group.clear();
        MovementModule module = (MovementModule) getProcessor().getContainer();
        if (module.showGravityCenter.getBooleanValue()) {
            group.addChild(new GravityCenterDrawNode(this));
        }
        return group;
    }
}
