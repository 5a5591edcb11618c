/*
 * Base for the overlay layers. Each layer runs its work on its own serial executor, created from
 * the interpretation settings. Its visibility is tied both to the module's enabled state and to
 * its own visibleParam. Subclasses supply the node and read the shared view state and engine
 * through the context.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.concurrent.ConcurrentObject;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.observing.Observable;

/**
 * 
 * Base class for the independent overlay layers. This class is concurrent, making sure the underlying state responds to events in a controlled manner.
 * 
 */
abstract class OverlayLayer extends ConcurrentObject {

    private final PingViewModule context;

    final BooleanParameter visibleParam;

    OverlayLayer(PingViewModule context, Name name) {
        // Each layer gets its own serial executor, so its listener callbacks run one after
        // another.
        super(context.getLSSS().getInterpretationSettings().createObservingSerialExecutor());
        this.context = context;
        // Layers start out visible.
        this.visibleParam = new BooleanParameter(name, true);
        // Visibility is recomputed whenever the module's enabled state or this layer's parameter
        // changes.
        Listener.of(this::updateVisibility).addTo(new Observable[] {
                context.getModuleManager().getEnabledChanges(),
                this.visibleParam});
    }

    abstract JoglDisplayNode createNode();

    private void updateVisibility() {
        // Visible only when both the module is enabled and the parameter is true. The one flag
        // drives both the layer's enabled state and the node's visibility, so createNode must keep
        // returning the same node; the subclasses do this.
        boolean visible = this.context.isEnabled() && this.visibleParam.getBooleanValue();
        this.setEnabled(visible);
        this.createNode().setVisible(visible);
    }

    PingViewModule getContext() {
        return this.context;
    }

    PrombeEngine getEngine() {
        return this.context.getEngine();
    }

    SteeringPingItem getBeamAngles() {
        return this.context.getState().configuration;
    }

    void requestRepaint() {
        this.context.getOrthoModule().repaint();
    }

    PingMetrics getViewState() {
        return this.context.getState().metrics;
    }
}
