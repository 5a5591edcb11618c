/*
 * Map overlay that plots the centre position of each ping of every school whose bounding box
 * intersects the visible geographic area. Pings in that school's selected set go into one path and
 * the rest into another. A ping whose id equals the segment source's selected ping id is also
 * collected as a trace marker. Any map area, school, school selection or segment selection change
 * triggers a recompute, and the result is handed to PingPointDisplayData for drawing.
 */
package no.torteno.profos.lsss.map;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.data.SonarFile;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.school.depth.CenterOutput;
import no.torteno.profos.lsss.echogram.SchoolOverlay;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingPointOverlay extends BaseMapOverlay {

    private final SchoolManager survey;
    private final ProfosDataSource services;

    public PingPointOverlay(ModuleInfo<ProfosPlugin> info, MapModule module) {
        super(info, module);
        ProfosModule pm = info.plugin().getService();
        this.survey = pm.getOmniProcessor();
        this.services = pm.getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        var geographicalAreaChangeManager = getMapModule().getGeographicalAreaChangeManager();
        var mapChanges = survey.getChanges();
        var selectedSchoolChanges = survey.getSelection().getChanges();
        var schoolUpdates = survey.getSchoolUpdates();
        var selectionChanges = services.getSegmentSource().getSelectionChanges();
        var recomputeListener = createRecomputeListener();
        // One recompute listener serves all five sources, so a change from any of them rebuilds
        // the paths.
        registry.add(recomputeListener, List.of(geographicalAreaChangeManager, mapChanges, selectedSchoolChanges, schoolUpdates, selectionChanges));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // Filled by SchoolOverlay.addBand with a rounded pixel x and a float y, then turned into
        // paths by toPath.
        Map unselectedPoints = new HashMap<>();
        Map selectedPoints = new HashMap<>();
        List<Point2D.Float> trace = new ArrayList<>();
        GeoTransform geoTransform = getMapModule().getGeoTransform();
        Rectangle2D geoRect = getMapModule().getGeoRect();
        SonarFile selectedPingId = services.getSegmentSource().getSelectedPingId();

        // Stays true unless at least one school's box intersects the view; if it stays true, no
        // display data is returned.
        boolean noneInside = true;

        for (School sd : survey.getSchools()) {
            Rectangle2D box = sd.getAspect(BoxOutput.class).getBox();
            // The box test is all that decides: every ping of an intersecting school is plotted,
            // including pings whose own position lies outside the rectangle.
            if (!box.intersects(geoRect)) {
                continue;
            }

            noneInside = false;

            Set<SonarFile> selectedPingSet = survey.getSelection().getSelectedPings(sd);

            sd.getAspects().getPerPingAspects().forEach((pingId, aspects) -> {
                CenterOutput position = aspects.getAspectOfType(CenterOutput.class);
                GeoPoint pos = position.getPosition();
                Map dest = selectedPingSet.contains(pingId) ? selectedPoints : unselectedPoints;
                // A new point is needed for each ping because the trace list keeps a reference to
                // it.
                Point2D.Float pixel = new Point2D.Float();
                geoTransform.geoToPix(pos, pixel);
                SchoolOverlay.addBand(dest, Math.round(pixel.x), pixel.y);
                // The selected ping id can match pings in several schools, so the trace may gather
                // points from more than one school.
                if (pingId.equals(selectedPingId)) {
                    trace.add(pixel);
                }
            });
        }

        if (noneInside) {
            return null;
        }

        Path2D.Float unselectedPointPath = SchoolOverlay.toPath(unselectedPoints);
        Path2D.Float selectedPointPath = SchoolOverlay.toPath(selectedPoints);
        Path2D.Float tracePath = SchoolOverlay.toMarkers(trace);
        return new PingPointDisplayData(this, unselectedPointPath, selectedPointPath, tracePath);
    }
}
