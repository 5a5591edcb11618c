/*
 * Draws a vertical marker at the engine's current ping and lets the user drag it along the
 * echogram. The marker is recomputed when the echogram area changes or when the index tracker
 * reports a new current ping. Dragging converts the mouse x to the nearest echogram ping and then
 * to the nearest engine ping before storing it. That store triggers the recompute that redraws the
 * marker.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class PingMarkerOverlay extends BaseEchogramOverlay {

    /**
     * Passed straight to the marker display data as its size.
     */
    private static final float MARKER_SIZE = 5f;
    private final EngineContext pingData;
    private final CurrentPingSelector selection;

    public PingMarkerOverlay(ModuleInfo<PrombePlugin> moduleInfo, EchogramModule echogramModule) {
        super(moduleInfo, echogramModule);
        PrombeEngine engine = moduleInfo.plugin().getEngine();
        pingData = engine.getPingData();
        selection = engine.getIndexTracker();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), selection.getPingChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingIndex selectedLinevisualizerIndex = selection.getCurrentPingIndex();
        // No current ping yet means no marker.
        if (selectedLinevisualizerIndex == null) {
            return null;
        }
        // The tracker holds an engine index, so it is converted to the nearest echogram ping
        // before mapping to x.
        PingIndex lsssIndex = pingData.getIndexConverter().otherToClosestLsss(selectedLinevisualizerIndex);
        float lineX = getPingSettings().pingIndexToX(lsssIndex);
        // A marker outside the visible width is dropped; with a width of 800, x = 812 or x = -3
        // returns null.
        if (lineX < 0 || lineX > getWidth()) {
            return null;
        }
        return new PingMarkerDisplayData(lineX, MARKER_SIZE, getHeight(), PrombeColors.color);
    }

    @Override
    public void onActivate() {
        // The west-resize cursor signals that the marker is moved sideways by dragging.
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }

    @Override
    public String getToolTipText(Point point) {
        return "PROMBE ping position";
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        PingIndex lsssIndex = getPingSettings().xToClosestPingIndex(event.getX());
        PingIndex otherIndex = pingData.getIndexConverter().lsssToClosestOther(lsssIndex);
        selection.setCurrentPingIndex(otherIndex);
    }
}
