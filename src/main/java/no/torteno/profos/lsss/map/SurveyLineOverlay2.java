/*
 * Map overlay that draws the survey line for the data source's file set and selects the closest
 * ping on a mouse click. Each recompute builds a new SurveyLineBuilder and keeps it inside the
 * display data. A click looks up the ping through whatever display data was last computed.
 */
package no.torteno.profos.lsss.map;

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
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class SurveyLineOverlay2 extends BaseMapOverlay {

    private final ProfosDataSource selection;

    public SurveyLineOverlay2(ModuleInfo<ProfosPlugin> info, MapModule module) {
        super(info, module);
        this.selection = info.plugin().getService().getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        var geographicalAreaChangeManager = getMapModule().getGeographicalAreaChangeManager();
        var selectionChanges = selection.getChangeManager();
        var recomputeListener = createRecomputeListener();
        registry.add(recomputeListener, List.of(geographicalAreaChangeManager, selectionChanges));
    }

    @Override
    public void onActivate() {
        // Hand cursor while the overlay is active, since a click selects a ping.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        PingIndex pingIndex = findPingIndex(e.getPoint());
        // The index is null when there is no survey-line display data, and it is passed on as it
        // is.
        selection.onPingSelected(pingIndex);
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        SurveyLineBuilder builder = new SurveyLineBuilder(getMapModule(), selection.getDataFileSet());
        // Returns no display data when the file set gives nothing to draw, so clicks then find no
        // ping.
        if (builder.isEmpty()) {
            return null;
        }

        return new SurveyLineDisplayData2(this, builder);
    }

    public @Nullable PingIndex findPingIndex(Point2D position) {
        // Only this overlay's own display data holds a builder; anything else, including null,
        // gives null.
        if (getDisplayData() instanceof SurveyLineDisplayData2 surveyDisplayData) {
            return surveyDisplayData.builder.getClosestPingIndex(position);
        }
        return null;
    }
}
