/*
 * Adapts a LayerContext's scene node for the input listener: it reads and writes the scene's TRS
 * transform, reports the context's center, and repaints through the perspective module.
 * Interactive mode is fixed on.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.tools.jogl.Jogl3DInputListener.ModelProvider;
import no.torteno.tools.jogl.node.JoglPerspectiveModule;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Model provider exposing the scene transform to the input listener.
 */
class PingModelProvider implements ModelProvider {

    /**
     * Despite its name, this field holds the LayerContext, whose scene node every transform call
     * reads or writes.
     */
    final LayerContext owner;

    final JoglPerspectiveModule module;

    PingModelProvider(PingView owner, LayerContext context, JoglPerspectiveModule module) {
        this.owner = context;
        this.module = module;
    }

    @Override
    public TRS getTRS() {
        return owner.getSceneNode().getTRS();
    }

    @Override
    public void setTRS(TRS trs) {
        owner.getSceneNode().setTRS(trs);
    }

    @Override
    public Vec3 getCenter() {
        return owner.getCenter();
    }

    @Override
    public boolean isInteractiveMode() {
        return true;
    }

    @Override
    public void setInteractiveMode(boolean interactiveMode) {
        // Always interactive; nothing to change.
    }

    @Override
    public void repaint() {
        module.repaint();
    }
}
