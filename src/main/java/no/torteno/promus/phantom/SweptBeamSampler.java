/*
 * Implements PhantomValue by probing a row of points from each beam sample point and combining
 * their Sv values through one reused Aggregator. The local direction is rotated by the beam's
 * current transform on every call, so the sweep follows the beam's placement.
 */
package no.torteno.promus.phantom;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

/// Samples points along a direction from the given point and aggregates their values
final class SweptBeamSampler implements PhantomValue {
    private final Vec3 direction;
    private final float step;
    private final int count;
    private final Aggregator aggregator;
    private final SampleSource sampleSource;

    SweptBeamSampler(
            double length,
            float step,
            Vec3 direction,
            Aggregator aggregator,
            SampleSource sampleSource
    ) {
        this.step = step;
        this.direction = direction;
        // The probe count truncates length divided by step. For length 10 and step 3 it is 3,
        // probing offsets 0, 3 and 6, so the sweep can stop short of the full length.
        this.count = (int) (length / step);
        this.aggregator = aggregator;
        this.sampleSource = sampleSource;
    }

    @Override
    public Optional<Float> evaluate(Vec3 point, BeamGridPingItem grid, Ping ping, PhantomBeam beam) {
        final Vec3 transformedDirection = beam.getTransform().multiplyVec(direction).unit();
        // A reset is needed because the aggregator is reused across calls; without it, values from
        // the previous point would carry into this result.
        aggregator.reset();
        for (int i = 0; i < count; ++i) {
            Vec3 probePoint = point.plus(
                    transformedDirection.times(i * step)
            );
            Vec3 spherical = GeometryUtils.cartesianToSpherical(probePoint);
            int beamIndex = grid.indexAt(spherical.y(), spherical.z());
            if (beamIndex >= 0) {
                float sv = sampleSource.sample(ping, grid, beamIndex, spherical.x());
                if (sv != SampleSource.NO_VALUE) {
                    aggregator.add(sv);
                }
            }
        }
        if (aggregator.hasValue()) {
            return Optional.of(aggregator.result());
        } else {
            return Optional.empty();
        }
    }
}
