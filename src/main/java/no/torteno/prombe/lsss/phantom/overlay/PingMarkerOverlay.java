/*
 * Draws a marker at the engine's current ping on the phantom echogram and lets the user drag it. A
 * recompute runs when the echogram area or the current ping changes. Each recompute maps the
 * ping's NT date to an x pixel. It returns no display data when there is no current ping or x lies
 * outside the overlay width. Dragging turns the mouse x back into an NT date and hands it to the
 * module's setSelectedPhantomNTDate. In PhantomModule, that call moves the index tracker to the
 * ping at that time.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Overlay for showing the current ping in the echogram.
 */
public final class PingMarkerOverlay extends BasePhantomOverlay {

    /**
     * Height of displayed marker in pixels.
     */
    private static final float MARKER_HEIGHT = 5f;

    /**
     * This is the engine's index tracker; it serves both as the source of the current ping and as
     * the listener target for ping changes.
     */
    private final CurrentPingSelector indexStore;

    public PingMarkerOverlay(ModuleInfo<PrombePlugin> info, BasePhantomEchogramModule echogram) {
        super(info, echogram);
        PrombeEngine engine = info.plugin().getEngine();
        this.indexStore = engine.getIndexTracker();
    }

    @Override
    protected void onEnable(ListenerRegistry r) {
        // Both managers share one recompute listener, so a scroll, a resize or a new current ping
        // each redraw the marker.
        r.add(createRecomputeListener(),
                List.of(getPhantomEchogramModule().getEchogramAreaChangeManager(),
                        indexStore.getPingChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingIndex index = indexStore.getCurrentPingIndex();
        if (index == null) {
            return null;
        } else {
            float x = getPingSettings().ntDateToX(index.getNTDate());
            // With width 800, x = -3 or x = 812 gives null, so a ping from another part of the
            // recording draws nothing.
            if (x < 0 || x > getWidth()) {
                // Only show marker if it belongs to this echogram
                return null;
            } else {
                return new PingMarkerDisplayData(x, MARKER_HEIGHT, getHeight(),
                        PrombeColors.color);
            }
        }
    }

    @Override
    public void onActivate() {
        // The horizontal resize cursor signals that the marker moves only along x.
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }

    @Override
    public String getToolTipText(Point p) {
        return "PROMBE ping position";
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // xToNTDate is the inverse of ntDateToX, so the dragged x becomes the time of the new
        // current ping.
        long time = getPingSettings().xToNTDate(e.getX());
        getPhantomEchogramModule().setSelectedPhantomNTDate(time);
    }
}
