/*
 * Keeps wireframe boxes for the schools whose ping range overlaps a window of pingRadius pings on
 * either side of the current ping, split into selected and unselected lists for CubicObjectNode.
 * While the item is enabled, a change to the current ping, the school registry or its arguments,
 * the selection, or the radius triggers a coalesced refresh. Disabling empties both lists. Each
 * box comes from the school's center, extent and rotation about the vertical axis, then is shifted
 * by the approximate offset from the current ping's reference position to the school's position.
 * The lists are replaced whole, never edited in place.
 */
package no.torteno.prombe.lsss.pingview;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

final class SchoolBoundingBoxModule extends SceneItem {

    private final JoglDisplayNode displayNode;

    /**
     * Both lists start empty, so drawing before the first refresh shows no boxes.
     */
    private List<List<Vec3>> unselectedBoxes = List.of();

    private List<List<Vec3>> selectedBoxes = List.of();

    SchoolBoundingBoxModule(LayerContext context) {
        super(context, new Name("SchoolBoundingBoxes", "School bounding boxes"));
        displayNode = new CubicObjectNode(this);
    }

    @Override
    public JoglDisplayNode createDisplayNode() {
        return displayNode;
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        listenerRegistry.add(newCoalescingExecListener(this::refresh),
                List.of(getEngine().getIndexTracker().getPingChangeManager(),
                        getEngine().getTransducerRegistry().getChangeManager(),
                        getEngine().getTransducerRegistry().getArgChangeManager(),
                        getEngine().getSelectionHandler().getChangeManager(),
                        getContext().pingRadius));

        // Refreshing at once fills the lists without waiting for the first change event.
        refresh();
    }

    @Override
    protected void onDisable() {
        clearBoxes();
    }

    private void refresh() {
        Ping ping = getEngine().getIndexTracker().getCurrentPing();
        if (ping == null) {
            clearBoxes();
        } else {
            updateBoxes(ping.getPingIndex());
        }

        // A repaint is requested on both paths, so clearing the boxes also removes them from the
        // screen.
        requestRepaint();
    }

    private void clearBoxes() {
        unselectedBoxes = List.of();
        selectedBoxes = List.of();
    }

    private void updateBoxes(PingIndex currentIndex) {
        int pingRadius = getContext().pingRadius.getIntValue();

        DataFileSet fileSet = getEngine().getPingData().getDataFileSet();
        // Clamping keeps the window inside the file set; for example, near the start of the data,
        // a radius of 10 begins at the first available ping instead of ten pings back.
        PingRange radiusRange = PingRange.of(
                fileSet.getPingIndexClamped(currentIndex.getPingNumber() - pingRadius),
                fileSet.getPingIndexClamped(currentIndex.getPingNumber() + pingRadius)
        );

        PingGeometry geometry = new PingGeometry(getEngine().getPingData(), currentIndex.getGeographicalPosition());

        // Each school goes into exactly one list, depending on whether the selection contains it.
        Set<School> selectedSchools = getEngine().getSelectionHandler().getSelected();
        ImmutableList.Builder<List<Vec3>> unselectedBoxes = ImmutableList.builder();
        ImmutableList.Builder<List<Vec3>> selectedBoxes = ImmutableList.builder();
        getEngine().getTransducerRegistry().getSchools().stream()
                .filter(school -> school.getPingRange().intersects(radiusRange))
                .forEach(school -> {
                    List<Vec3> box = buildBox(school, geometry);
                    if (selectedSchools.contains(school)) {
                        selectedBoxes.add(box);
                    } else {
                        unselectedBoxes.add(box);
                    }
                });

        // The fields are replaced only after building finishes, so neither field ever holds a
        // partly built list.
        this.unselectedBoxes = unselectedBoxes.build();
        this.selectedBoxes = selectedBoxes.build();
    }

    private static List<Vec3> buildBox(School school, PingGeometry geometry) {
        Vec3 lo = school.getSettings().parameterValues.center;
        Vec3 hi = school.getSettings().parameterValues.extent;
        // Rotation is in degrees about z, and x and y become the rotated horizontal axes; for
        // example, at 90 degrees x maps to about (0, 1, 0) and y to about (-1, 0, 0).
        double angle = Math.toRadians(school.getSettings().parameterValues.rotation);
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        Vec3 x = new Vec3(cosA, sinA, 0);
        Vec3 y = new Vec3(-sinA, cosA, 0);
        Vec3 z = new Vec3(0, 0, 1);
        GeoPoint geoPos = school.getSettings().parameterValues.position;
        return translateBox(BoundingBox2.boxCorners(x, y, z, lo, hi), geoPos, geometry);
    }

    private static List<Vec3> translateBox(List<Vec3> box, GeoPoint geoPos, PingGeometry geometry) {
        GeoPoint refGeoPos = geometry.getTransform().getReferenceGeoPos();
        // Without a reference position the box corners are not shifted.
        Vec3 translation = refGeoPos != null
                ? new Vec3(Earth.getApproximateOffset(refGeoPos, geoPos))
                : Vec3.ZERO;
        return box.stream().map(translation::plus).toList();
    }

    List<List<Vec3>> updateVisibility() {
        return unselectedBoxes;
    }

    List<List<Vec3>> getSelectedBoxes() {
        return selectedBoxes;
    }

}
