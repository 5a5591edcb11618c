/*
 * Gives the value at a world point by converting the point to spherical coordinates and finding
 * the grid beam that contains its angles. That beam is then sampled at the point's radial
 * distance.
 */
package no.torteno.promus.phantom;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

final class SingleBeamSampler implements PhantomValue {
    private final SampleSource sampleSource;

    SingleBeamSampler(SampleSource sampleSource) {
        this.sampleSource = sampleSource;
    }

    @Override
    public Optional<Float> evaluate(Vec3 point, BeamGridPingItem grid, Ping ping, PhantomBeam beam) {
        Vec3 spherical = GeometryUtils.cartesianToSpherical(point);
        int beamIndex = grid.indexAt(spherical.y(), spherical.z());
        // A negative index means no beam was found for these angles. That case, like a NO_VALUE
        // sample, yields an empty Optional.
        if (beamIndex >= 0) {
            float sv = sampleSource.sample(ping, grid, beamIndex, spherical.x());
            if (sv == SampleSource.NO_VALUE) {
                return Optional.empty();
            }
            return Optional.of(sv);
        }
        return Optional.empty();
    }
}
