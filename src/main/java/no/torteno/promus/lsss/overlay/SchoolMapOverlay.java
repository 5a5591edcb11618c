/*
 * Shows school candidates on the map as rotated ellipses, one per ping of each candidate, and lets
 * a click jump to a candidate. buildGroups projects each candidate's per-ping position and extent
 * to pixels and keeps only pings inside the visible area; the result goes to SchoolMapDisplayData.
 * Hovering, through that data's intersects, sets selectedGroup. mousePressed then points the ping
 * cursor, the map selection and the echogram cursor at that candidate.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.echoview.EchogramContext;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.candidates.SchoolCandidate;
import no.torteno.promus.lsss.engine.state.MapState;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

public final class SchoolMapOverlay extends BaseMapOverlay {
    /**
     * Both colors use alpha 100 of 255, so the map and overlapping markers stay visible.
     */
    static final Color greenColor = new Color(0, 255, 0, 100);
    static final Color redColor = new Color(255, 0, 0, 100);

    private final GeometrySettings pingIndexState;
    private final PingSource schoolState;

    /**
     * Read at draw time by SchoolMapDisplayData to choose which candidate is drawn red.
     */
    final MapState selectionState;
    /**
     * Set through setSelected by hit testing; null while the mouse is over no marker.
     */
    @Nullable SchoolCandidate selectedGroup;

    public SchoolMapOverlay(ModuleInfo<PromusPlugin> moduleInfo, MapModule owner) {
        super(moduleInfo, owner);
        EngineContext engine = moduleInfo.plugin().getEngine();
        pingIndexState = engine.getEchogramState();
        schoolState = engine.getEchogramInfo();
        selectionState = engine.getMapState();
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        // Changes to the candidate list or the map area rebuild the marker geometry.
        listenerRegistry.add(createRecomputeListener(), List.of(
            pingIndexState.getCandidateSource().getChangeManager(),
            getMapModule().getGeographicalAreaChangeManager()
        ));
        // Selection changes only repaint, because the selected candidate is read during drawing
        // and the geometry does not change.
        listenerRegistry.add(selectionState.getChangeManager(), (Listener) this::repaint);
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var groups = buildGroups();
        // With no visible markers the overlay returns null and draws nothing.
        if (groups.isEmpty()) {
            return null;
        }
        return new SchoolMapDisplayData(
            this,
            groups
        );
    }

    private List<SchoolGroup> buildGroups() {
        var bounds = getMapModule().getGeoRect();
        var geoTransform = getMapModule().getGeoTransform();

        var groups = pingIndexState.getCandidateSource().getCandidates().stream()
            .map(selectionGroup -> {
                var placements = selectionGroup.getPings().entrySet()
                    .stream()
                    .map(e -> {
                        var pingIndex = e.getKey();
                        // Pings without a position, or outside the visible geographic rectangle,
                        // are dropped.
                        var firstCoordinate = pingIndex.getGeographicalPosition();
                        if (firstCoordinate == null) {
                            return null;
                        }
                        if (!bounds.contains(firstCoordinate)) {
                            return null;
                        }
                        var p = e.getValue();

                        var origin = p.getPosition();
                        var extent = p.getExtent();
                        var rotation = p.getRotation();

                        // Rotate center
                        var center = rotation.multiplyPos(origin);

                        // Calculate angle
                        var v1 = new Vec3(extent.x(), 0, 0);
                        // The angle is measured between the extent's x axis before and after
                        // rotation; drawGroup rotates the ellipse by it.
                        var v2 = rotation.multiplyVec(v1);
                        var r = LinalgUtils.angle(v2, v1);

                        // The center and the center-plus-extent offsets are taken relative to the
                        // ping's geographic position, turned into approximate geographic points,
                        // then into pixels.
                        var centerCoord = Earth.getApproximateGeoPoint(firstCoordinate, new Point2D.Double(center.x(), center.y()));
                        var extentCoord = Earth.getApproximateGeoPoint(firstCoordinate, new Point2D.Double(center.x() + extent.x(), center.y() + extent.y()));

                        var centerPix = geoTransform.geoToPix(centerCoord);
                        var extentPix = geoTransform.geoToPix(extentCoord);

                        // Radii are the absolute gaps between the absolute pixel coordinates of
                        // the center and the extent point. For example, center (100, 50) and
                        // extent point (112, 44) give radii 12 and 6.
                        var extentRadiusPixel = new Point2D.Double(
                            Math.abs(Math.abs(centerPix.getX()) - Math.abs(extentPix.getX())),
                            Math.abs(Math.abs(centerPix.getY()) - Math.abs(extentPix.getY()))
                        );

                        return new SchoolMarkerShape(
                            (float) centerPix.getX(),
                            (float) centerPix.getY(),
                            (float) (extentRadiusPixel.getX()),
                            (float) (extentRadiusPixel.getY()),
                            (float) r
                        );
                    })
                    .filter(Objects::nonNull)
                    .toList();
                // A candidate with no visible pings is dropped, so every group holds at least one
                // marker.
                if (placements.isEmpty()) {
                    return null;
                }
                return new SchoolGroup(selectionGroup, placements);
            })
            .filter(Objects::nonNull)
            .toList();
        return groups;
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        if (selectedGroup != null) {
            // Uses the candidate's first ping key. It sets that ping as current and the candidate
            // as the map's selection. It then moves the echogram ping cursor to the candidate's
            // position in that ping and updates it.
            var pingIndex = selectedGroup.getPings().firstKey();
            schoolState.setPingIndex(pingIndex);
            selectionState.setSelectedCandidate(selectedGroup);
            var echogramContext = getModuleManager().getModule(EchogramContext.class);

            var centerPosition = selectedGroup.getPings().get(pingIndex).getPosition();
            echogramContext.getPingCursor().setPosition(centerPosition);
            echogramContext.getPingCursor().update();
        }
    }

    final void setSelected(@Nullable SchoolCandidate group) {
        // Repaints only when the hovered candidate changes, compared by reference, so repeated hit
        // tests over the same marker do not repaint.
        if (this.selectedGroup != group) {
            this.selectedGroup = group;
            repaint();
        }
    }
}
