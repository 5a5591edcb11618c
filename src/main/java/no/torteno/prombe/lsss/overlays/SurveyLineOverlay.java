/*
 * Draws the survey line of the loaded data files and turns map clicks into a current-ping choice.
 * The line is rebuilt from the current data file set when the map area or the ping data changes.
 * Clicks here and drags in PingPositionOverlay both go through findPingIndex. That method answers
 * from the most recently built display data, so it reflects the last recompute.
 */
package no.torteno.prombe.lsss.overlays;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class SurveyLineOverlay extends BaseMapOverlay {
    private final no.torteno.prombe.lsss.engine.core.EngineContext lineSource;
    private final CurrentPingSelector pingSelection;

    public SurveyLineOverlay(ModuleInfo<PrombePlugin> moduleInfo, MapModule mapModule) {
        super(moduleInfo, mapModule);

        PrombeEngine module = moduleInfo.plugin().getEngine();
        this.lineSource = module.getPingData();
        this.pingSelection = module.getIndexTracker();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // The builder receives the map module and the line is drawn in pixels, so area changes
        // require a rebuild. Changes to the current ping are not listened to, because the line
        // does not depend on them.
        registry.add(createRecomputeListener(), List.of(getMapModule().getGeographicalAreaChangeManager(), lineSource.getChangeManager()));
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        var index = findPingIndex(mouseEvent.getPoint());
        // A null result is passed on unchanged to the ping selector.
        pingSelection.setCurrentPingIndex(index);
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var builder = new SurveyLineBuilder(getMapModule(), lineSource.getDataFileSet());
        // With no line there is no display data. findPingIndex then also returns null.
        if (builder.isEmpty()) {
            return null;
        }
        return new SurveyLineDisplayData(this, builder);
    }

    /**
     * Find point on the line that is closest to the click.
     *
     * @param point position of the point to look for
     * @return the index if found otherwise null
     */
    @Nullable PingIndex findPingIndex(Point2D point) {
        // The pattern match is false for null display data, so before the first recompute, or
        // after an empty one, the result is null.
        return getDisplayData() instanceof SurveyLineDisplayData lineDisplayData ? lineDisplayData.builder.getClosestPingIndex(point) : null;
    }

}
