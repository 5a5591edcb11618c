/*
 * Map overlay that marks each waypoint of the segment source that lies inside the visible
 * geographic rectangle. A waypoint in the school manager's selected items is green and any other
 * is dull red. Map area changes, position changes and selection changes trigger a recompute. No
 * display data is returned when there are no waypoints or none is visible.
 */
package no.torteno.profos.lsss.map;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import no.torteno.profos.data.Waypoint;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PositionMarkerOverlay extends BaseMapOverlay {

    /**
     * Marker size, passed as the radius around the pixel centre of each waypoint.
     */
    private static final float MARKER_RADIUS = 2f;
    private final SchoolManager survey;
    private final ProfosDataSource services;

    public PositionMarkerOverlay(ModuleInfo<ProfosPlugin> info, MapModule module) {
        super(info, module);
        ProfosModule pm = info.plugin().getService();
        this.survey = pm.getOmniProcessor();
        this.services = pm.getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        var geographicalAreaChangeManager = getMapModule().getGeographicalAreaChangeManager();
        var positionsChanges = services.getSegmentSource().getMapChanges();
        var selectedSchoolChanges = survey.getSelection().getChanges();
        var recomputeListener = createRecomputeListener();
        registry.add(recomputeListener, List.of(geographicalAreaChangeManager, positionsChanges, selectedSchoolChanges));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        Collection<Waypoint> locations = services.getSegmentSource().getPositions().getLocations().values();
        if (locations.isEmpty()) {
            return null;
        }

        Set<Waypoint> selectedLocations = survey.getSelection().getSelectedItems();
        GeoTransform geoTransform = getMapModule().getGeoTransform();
        Rectangle2D geoRect = getMapModule().getGeoRect();

        // One point is reused for every waypoint because geoToPix overwrites it and no list keeps
        // a reference to it, unlike the trace in PingPointOverlay.
        Point2D.Float p = new Point2D.Float();
        Path2D.Float unselectedMarkers = new Path2D.Float();
        Path2D.Float selectedMarkers = new Path2D.Float();

        boolean noneInside = true;

        for (Waypoint l : locations) {
            GeoPoint geoPoint = l.getPosition();
            // Uses a point-in-rectangle test on the waypoint itself, so a waypoint outside the
            // view adds nothing to either path.
            if (!geoRect.contains(geoPoint)) {
                continue;
            }

            noneInside = false;

            geoTransform.geoToPix(geoPoint, p);

            // Selection is decided by whether the selected set contains this waypoint.
            Path2D.Float dest = selectedLocations.contains(l) ? selectedMarkers : unselectedMarkers;

            GuiUtils.appendRectangleFromCenterAndRadius(dest, p, MARKER_RADIUS);
        }

        if (noneInside) {
            return null;
        }

        return new PositionMarkerDisplayData(this, unselectedMarkers, selectedMarkers);
    }
}
