/*
 * Base for the 3D view's scene parts: each part runs on a serial executor taken from the
 * interpretation settings and owns a visibility parameter. Visibility is recomputed when the
 * module manager's enabled state or that parameter changes, and it is true only when both are on.
 * The result enables or disables the part and shows or hides its display node.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.concurrent.ConcurrentObject;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;

abstract class SceneItem extends ConcurrentObject {

    private final LayerContext context;
    final BooleanParameter visibleParameter;

    SceneItem(LayerContext context, Name visibleName) {
        super(context.getLSSS().getInterpretationSettings().createObservingSerialExecutor());
        this.context = context;

        visibleParameter = new BooleanParameter(visibleName, true);

        Listener.of(this::updateVisibility).addTo(
                context.getModuleManager().getEnabledChanges(),
                visibleParameter);
    }

    /**
     * Called on each visibility update, so it must return the same node every time, as each
     * subclass here does with a stored field.
     */
    abstract JoglDisplayNode createDisplayNode();

    private void updateVisibility() {
        boolean visible = context.isEnabled() && visibleParameter.getBooleanValue();
        setEnabled(visible);
        createDisplayNode().setVisible(visible);
    }

    LayerContext getContext() {
        return context;
    }

    PrombeEngine getEngine() {
        return context.getEngine();
    }

    SteeringPingItem getBeamAngles() {
        return getEngine().getPingData().getConfiguration();
    }

    void requestRepaint() {
        context.getCanvas().repaint();
    }

}
