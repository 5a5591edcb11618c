/*
 * Adapts the spatial view context to the perspective module's model provider interface. The
 * transform is read from and written to the context's transform node, the centre comes from the
 * context, and repaints go to the perspective module. Interactive mode is fixed on.
 */
package no.torteno.prombe.lsss.view.spatial;

import no.torteno.tools.jogl.Jogl3DInputListener.ModelProvider;
import no.torteno.tools.jogl.node.JoglPerspectiveModule;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Model provider for the perspective module, backed by the transform and center
 * of the view context.
 */
class PerspectiveModelProvider implements ModelProvider {

    final SpatialViewContext owner;
    final JoglPerspectiveModule perspectiveModule;

    PerspectiveModelProvider(SpatialView aCtx, SpatialViewContext feState, JoglPerspectiveModule module) {
        this.owner = feState;
        this.perspectiveModule = module;
    }

    @Override
    public TRS getTRS() {
        return owner.getTransformNode().getTRS();
    }

    @Override
    public void setTRS(TRS t) {
        owner.getTransformNode().setTRS(t);
    }

    @Override
    public Vec3 getCenter() {
        return owner.getCenter();
    }

    @Override
    public boolean isInteractiveMode() {
        // Constant true, so setInteractiveMode has nothing to change.
        return true;
    }

    @Override
    public void setInteractiveMode(boolean b) {
        // Always interactive; nothing to change
    }

    @Override
    public void repaint() {
        perspectiveModule.repaint();
    }

}
