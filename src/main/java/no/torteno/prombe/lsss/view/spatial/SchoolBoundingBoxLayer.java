/*
 * Maintains the 3D corner lists of school bounding boxes for samples near the ping cursor, split
 * into a selected list and an unselected list for the SchoolBoundingBoxNode built with this layer.
 * Any change of the cursor, the sample store, the sample selection or the ping window setting
 * triggers a coalesced recompute. With no current ping, or when the layer is disabled, both lists
 * are emptied. Each box is rotated by its heading and then shifted by the approximate offset from
 * the cursor ping's position to the sample's own position.
 */
package no.torteno.prombe.lsss.view.spatial;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.prombe.lsss.engine.geometry.SampleMath;
import no.torteno.prombe.lsss.engine.export.PingSample;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

final class SchoolBoundingBoxLayer extends OverlayLayer {

    private final JoglDisplayNode displayNode;

    private List<List<Vec3>> otherBoxes = List.of();
    private List<List<Vec3>> selectedBoxes = List.of();

    SchoolBoundingBoxLayer(SpatialViewContext context) {
        super(context, new Name("SchoolBoundingBoxes", "School bounding boxes"));
        this.displayNode = new SchoolBoundingBoxNode(this);
    }

    @Override
    public JoglDisplayNode getDisplayNode() {
        return displayNode;
    }

    @Override
    protected void onEnable(ListenerRegistry r) {
        r.add(newCoalescingExecListener(this::updateBoxes), List.of(
                getEngine().getPingCursor().getChangeObservable(),
                getEngine().getSampleStore().getChangeObservable(),
                getEngine().getSampleStore().getUpdateObservable(),
                getEngine().getSampleSelection().getChangeObservable(),
                getSettings().pingWindow));
        updateBoxes();
    }

    @Override
    protected void onDisable() {
        clearBoxes();
    }

    private void updateBoxes() {
        Ping ping = getEngine().getPingCursor().getPing();
        if (ping == null) {
            clearBoxes();
        } else {
            computeBoxes(ping.getPingIndex());
        }
        refresh();
    }

    private void clearBoxes() {
        otherBoxes = List.of();
        selectedBoxes = List.of();
    }

    private void computeBoxes(PingIndex centerIndex) {
        // Covers pings within pingWindow ping numbers on either side of the cursor: cursor 1000
        // with window 50 spans the closest existing pings to 950 and 1050.
        int count = getSettings().pingWindow.getIntValue();

        // Range of pings around the center ping
        DataFileSet data = getEngine().getDataSource().getPingSource().getDataFileSet();
        PingRange range = PingRange.of(
                data.getClosestPingIndex(centerIndex.getPingNumber() - count, PingMapping.NUMBER),
                data.getClosestPingIndex(centerIndex.getPingNumber() + count, PingMapping.NUMBER));
        // The cursor ping's geographic position is the reference for all box offsets.
        SampleMath maths = new SampleMath(getEngine().getDataSource(), centerIndex.getGeographicalPosition());

        // Figure out what samples are selected
        Set<PingSample> currentSamples = getEngine().getSampleSelection().getSelected();
        // Built in local builders and assigned only after the loop, so the fields switch from one
        // complete pair of lists to the next.
        ImmutableList.Builder<List<Vec3>> otherBoxes = ImmutableList.builder();
        ImmutableList.Builder<List<Vec3>> selectedBoxes = ImmutableList.builder();
        for (PingSample sample : getEngine().getSampleStore().getSamples()) {
            // Filter samples that are outside the range of visible pings
            if (!sample.getPingRange().intersects(range)) {
                // Samples whose pings lie wholly outside the window are skipped.
                continue;
            }

            // Bounding box of the school in 3D space
            List<Vec3> schoolBoxes = boundingBoxes(sample, maths);

            // Figure out which list
            if (currentSamples.contains(sample)) {
                // Membership in the selection set decides the list, so each sample lands in
                // exactly one of the two.
                selectedBoxes.add(schoolBoxes);
            } else {
                otherBoxes.add(schoolBoxes);
            }
        }
        this.otherBoxes = otherBoxes.build();
        this.selectedBoxes = selectedBoxes.build();
    }

    private static List<Vec3> boundingBoxes(PingSample sample, SampleMath maths) {
        // Get rotation from sample
        Vec3 beam0 = sample.getGeometry().boundingBox.lower;
        Vec3 beam1 = sample.getGeometry().boundingBox.upper;
        double heading = Math.toRadians(sample.getGeometry().boundingBox.heading);
        float cosx = (float) Math.cos(heading);
        float sinx = (float) Math.sin(heading);
        // The heading turns the horizontal axes: 0° gives x=(1,0,0) and y=(0,1,0), while 90° gives
        // x=(0,1,0) and y=(−1,0,0); z stays vertical.
        Vec3 x = new Vec3(cosx, sinx, 0);
        Vec3 y = new Vec3(-sinx, cosx, 0);
        Vec3 z = new Vec3(0, 0, 1);

        // Geographical position of the sample
        GeoPoint geoPos = sample.getGeometry().boundingBox.position;

        // Generate bounding boxes in 3D space
        List<Vec3> bbs = BoxGeometry.corners(x, y, z, beam0, beam1);

        // Offset bounding boxes to the sample's position
        return offsetBoxes(bbs, geoPos, maths);
    }

    private static List<Vec3> offsetBoxes(List<Vec3> bbs, GeoPoint geo, SampleMath maths) {
        // Offset positions based on approximate offset from referenceGeoPos
        GeoPoint refPos = maths.getTransform().getReferenceGeoPos();
        // Without a reference position the corners are left unshifted.
        Vec3 offset = (refPos != null) ?
                new Vec3(Earth.getApproximateOffset(refPos, geo)) : Vec3.ZERO;
        // The same offset is added to every corner, moving the box without changing its shape.
        return bbs.stream().map(offset::plus).toList();
    }

    List<List<Vec3>> getOtherBoxes() {
        return otherBoxes;
    }

    List<List<Vec3>> getSelectedBoxes() {
        return selectedBoxes;
    }

}
