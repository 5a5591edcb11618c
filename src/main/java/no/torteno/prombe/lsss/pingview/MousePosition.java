/*
 * Tracks where the mouseover points in the 3D view: the horizontal offset from the current ping's
 * geographic position to the mouseover geo position, together with the ping's maximum depth and
 * the mouseover depth. The value is recomputed when either mouseover setting changes and is read
 * by MousePositionDisplayNode; null means nothing is drawn.
 */
package no.torteno.prombe.lsss.pingview;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.lsss.framework.InterpretationSettings;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

final class MousePosition extends SceneItem {

    private final MousePositionDisplayNode displayNode;
    private final InterpretationSettings settings;

    /**
     * Volatile, so the display node reads the latest value written without a lock; it is null
     * while disabled or when any input is missing.
     */
    private volatile @Nullable MousePositionData position;

    MousePosition(LayerContext layerContext) {
        super(layerContext, new Name("MousePosition", "Mouse position"));
        displayNode = new MousePositionDisplayNode(this);
        settings = getContext().getLSSS().getInterpretationSettings();
    }

    @Override
    JoglDisplayNode createDisplayNode() {
        return displayNode;
    }

    @Override
    protected void onEnable(ListenerRegistry listeners) {
        listeners.add(
                newCoalescingExecListener(this::updatePosition),
                List.of(settings.mouseover().geoPos(), settings.mouseover().depth()));
        // The direct call shows the marker at once instead of after the next mouseover change.
        updatePosition();
    }

    @Override
    protected void onDisable() {
        position = null;
    }

    private void updatePosition() {
        position = computePosition();
        requestRepaint();
    }

    /**
     * Returns null at the first missing input: no current ping, no ping position, no mouseover
     * position or no power data.
     */
    private @Nullable MousePositionData computePosition() {
        Ping currentPing = getEngine().getIndexTracker().getCurrentPing();
        if (currentPing == null) {
            return null;
        }
        GeoPoint center = currentPing.getPingIndex().getGeographicalPosition();
        if (center == null) {
            return null;
        }
        GeoPoint mouseoverPosition = settings.mouseover().getGeoPos();
        if (mouseoverPosition == null) {
            return null;
        }
        PowerData powerData = currentPing.getNonNullPowerData();
        if (powerData == null) {
            return null;
        }
        Vec2 localPosition = new Vec2(Earth.getApproximateOffset(center, mouseoverPosition));
        // Depth may be null; the display node then draws only the vertical line.
        Float depth = settings.mouseover().getDepth();
        return new MousePositionData(localPosition, powerData.getMaxDepth(), depth);
    }

    @Nullable MousePositionData getData() {
        return position;
    }

}
