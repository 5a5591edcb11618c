/*
 * Collects, for every ping, the first and last masked sample of each beam as points in a heading
 * frame anchored at the ping nearest the school's time, then fits an orthogonal rectangular hull
 * to them. finish stores the anchor position and the hull's center, extent and rotation in
 * degrees. The geometry is built once in the constructor and shared by every ping, so all points
 * sit in one reference frame.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schools.OrthogonalRectangularHull;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.core.BeamDirection;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.core.HeadingTransform;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.ParameterResult;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Computes the sample box in heading frame.
 */
final class BoxAccumulator implements PingAccumulator {
    private final PingGeometry geometry;

    private final List<Vec3> points = new ArrayList<>();

    BoxAccumulator(EngineContext context, School school) {
        // The frame is anchored at the ping closest in time to the school's NT date.
        PingIndex nearest = context.getDataFileSet()
                .getClosestPingIndex(
                        PingMapping.ntDateToTimeValue(school.getNtDate()),
                        PingMapping.TIME
                );
        geometry = new PingGeometry(context, nearest.getGeographicalPosition());
    }

    @Override
    public void accumulatePing(SteeringPingItem beamAngles, Ping ping, BeamMaskSet masks, double pingWidth) {
        HeadingTransform headingTransform = geometry.createHeadingTransform(ping);
        @Nullable BeamMask[] beamMasks = masks.getMasks();
        // Array index i corresponds to channel number i + 1.
        for (int i = 0; i < beamMasks.length; ++i) {
            BeamMask beamMask = beamMasks[i];
            if (beamMask == null || beamMask.isEmpty()) {
                continue;
            }
            ChannelData cd = ping.getChannelData(i + 1);
            if (cd == null) {
                continue;
            }

            BeamDirection beamDirection = PingGeometry.createBeamDirection(beamAngles, cd);

            // Only the first and last entries of the compact mask's bounds are used, so each beam
            // adds its near and far end. For bounds 12, 20, 35, 40 the points come from the sample
            // vectors at 12 and 40.
            int[] sampleBounds = beamMask.getCompactBeamMask().getIndexes();
            Vec3 start = beamDirection.getSampleVector(sampleBounds[0]);
            Vec3 end = beamDirection.getSampleVector(sampleBounds[sampleBounds.length - 1]);

            // Converting into the shared heading frame lets points from pings with different
            // headings be combined in one hull.
            start = headingTransform.toHeadingFrameFromChannel(cd, start);
            end = headingTransform.toHeadingFrameFromChannel(cd, end);

            points.add(start);
            points.add(end);
        }
    }

    @Override
    public void finish(ParameterResult result) {
        OrthogonalRectangularHull hull = OrthogonalRectangularHull.create(points);
        GeoPoint geoPos = geometry.getTransform().getReferenceGeoPos();
        // A null reference position is stored as NaN coordinates, matching the DetailedValues
        // default.
        result.parameterValues.position = geoPos != null ? geoPos : new GeoPoint(Double.NaN, Double.NaN);
        result.parameterValues.center = hull.center();
        result.parameterValues.extent = hull.extent();
        // Hull rotation is in radians and is stored in degrees.
        result.parameterValues.rotation = (float) Math.toDegrees(hull.rotation());
    }
}
