/*
 * Projects the shared mouse-over geographic position into this ping view's plot coordinates.
 * refreshPosition runs on enable and, coalesced, on any change to the view state, this view's
 * hover point, or the mouse-over frozen flag, position or depth. It stores the result in the
 * position field, which MouseNode reads while drawing, and then requests a repaint. The sample is
 * null when this view has its own hover point and the mouse-over is not frozen, or when there is
 * no ping, position or power data.
 */
package no.torteno.prombe.lsss.overlay;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.lsss.framework.InterpretationSettings;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Mouse position. Shows the mouse-over position of the interpretation settings on the ping image.
 */
final class MousePositionLayer extends OverlayLayer {

    private final MouseNode node;

    private final InterpretationSettings settings;

    /**
     * Volatile, so the draw code sees the latest sample written by refreshPosition.
     */
    private volatile @Nullable MouseSample position;

    MousePositionLayer(PingViewModule context) {
        super(context, new Name("MousePosition", "Mouse position"));
        this.node = new MouseNode(this);
        this.settings = this.getContext().getLSSS().getInterpretationSettings();
    }

    @Override
    JoglDisplayNode createNode() {
        return this.node;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(
                this.newCoalescingExecListener(this::refreshPosition),
                List.of(
                        this.getContext().getStateChanges(),
                        this.getContext().getHoverPoint(),
                        this.settings.mouseover().frozen(),
                        this.settings.mouseover().geoPos(),
                        this.settings.mouseover().depth()));
        this.refreshPosition();
    }

    @Override
    protected void onDisable() {
        this.position = null;
    }

    private void refreshPosition() {
        this.position = this.computePosition();
        this.requestRepaint();
    }

    private @Nullable MouseSample computePosition() {
        // No position while this view has its own hover point, unless the mouse-over is frozen
        if (((Optional<?>) this.getContext().getHoverPoint().getValue()).isPresent() && !this.settings.mouseover().isFrozen()) {
            return null;
        }
        PingState state = this.getContext().getState();
        Ping ping = state.ping;
        if (ping == null) {
            return null;
        }
        GeoPoint geoPos = this.settings.mouseover().getGeoPos();
        if (geoPos == null) {
            return null;
        }
        PowerData pd = ping.getNonNullPowerData();
        if (pd == null) {
            return null;
        }
        // The point goes from geographic position to world coordinates at height 0, then into the
        // ping's frame, then into the transducer frame built from the power data.
        PingGeometry geometry = new PingGeometry(this.getEngine().getPingData(), ping.getPingIndex().getGeographicalPosition());
        Vec3 pWorld = geometry.getTransform().transform(geoPos, 0f);
        Vec3 pPing = geometry.getTransform().getTransform(ping).untransformPoint(pWorld);
        Vec3 pOnt = PingGeometry.createTransducerTransform(pd).untransformPoint(pPing);
        // x and z are scaled by the half range into plot units. z is the offset from the image
        // plane, and MouseNode uses it to fade the marker.
        float x = pOnt.x() / state.metrics.halfRange();
        float z = pOnt.z() / state.metrics.halfRange();

        // Convert depth to plot y.
        Float depth = this.settings.mouseover().getDepth();
        // Depth is taken relative to the heave-corrected transducer depth, negated, scaled, and
        // shifted by UNIT so the transducer sits at y = UNIT. For example, depth 30, transducer
        // depth 5 and half range 50 give -25 / 50 + 1 = 0.5.
        Float y = depth != null ? -(depth - pd.getHeaveCorrectedTransducerDepth()) / state.metrics.halfRange() + QuadRenderer.UNIT : null;

        return new MouseSample(x, y, z);
    }

    @Nullable
    MouseSample getPosition() {
        return this.position;
    }
}
