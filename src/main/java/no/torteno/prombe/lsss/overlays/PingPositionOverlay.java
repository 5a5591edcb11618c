/*
 * Marks the current ping as a dot on the map and lets the user drag it along the survey line. The
 * display data is rebuilt when the map area or the current ping changes. A drag asks the
 * SurveyLineOverlay for the ping nearest the mouse and makes that the current ping.
 */
package no.torteno.prombe.lsss.overlays;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class PingPositionOverlay extends BaseMapOverlay {
    /**
     * Passed to GuiUtils.setCircle together with the pixel center, so the marker keeps a fixed
     * pixel size whatever the zoom.
     */
    private static final float radius = 4f;

    private final CurrentPingSelector pingSelection;
    /**
     * Resolved through get() on every drag rather than stored as an overlay instance.
     */
    private final Supplier<SurveyLineOverlay> pingFinder;

    public PingPositionOverlay(ModuleInfo<PrombePlugin> moduleInfo, MapModule mapModule) {
        super(moduleInfo, mapModule);
        this.pingFinder = moduleSupplier(SurveyLineOverlay.class);
        PrombeEngine module = moduleInfo.plugin().getEngine();
        this.pingSelection = module.getIndexTracker();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(getMapModule().getGeographicalAreaChangeManager(), pingSelection.getPingChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var index = pingSelection.getCurrentPingIndex();
        if (index == null) {
            return null;
        }
        var pos = index.getGeographicalPosition();
        if (pos == null) {
            return null;
        }
        // A ping outside the visible geographic rectangle gets no marker at all, instead of being
        // drawn off screen.
        if (!getMapModule().getGeoRect().contains(pos)) {
            return null;
        }
        Ellipse2D.Float ellipse = new Ellipse2D.Float();
        GuiUtils.setCircle(ellipse, getMapModule().getGeoTransform().geoToPix(pos), radius);
        return new PingPositionDisplayData(this, ellipse);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        // findPingIndex returns null while the survey line overlay has no line display data. That
        // null is passed to setCurrentPingIndex unchanged.
        PingIndex index = pingFinder.get().findPingIndex(mouseEvent.getPoint());
        pingSelection.setCurrentPingIndex(index);
    }

}
