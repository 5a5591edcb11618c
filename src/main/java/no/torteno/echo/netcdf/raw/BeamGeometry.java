/*
 * Static helpers that turn beam direction vectors into angles in degrees or radians, plus a mean
 * of paired start/stop values. The ping builder and the converters use them to derive headings,
 * elevation, angular spans and frequency.
 */
package no.torteno.echo.netcdf.raw;

import java.util.stream.IntStream;

import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Vec3;

final class BeamGeometry {
    private BeamGeometry() {}

    static double elevationDegrees(Vec3 beamDirection) {
        return Math.toDegrees(elevationRadians(beamDirection));
    }

    static double elevationRadians(Vec3 beamDirection) {
        // A direction with a negative z component gives a positive angle from the x-y plane; e.g.
        // (1, 0, -1) gives atan2(1, 1), which is 45 degrees.
        return Math.atan2(-beamDirection.z(), Utils.hypot(beamDirection.x(), beamDirection.y()));
    }

    static double azimuthDegrees(Vec3 beamDirection) {
        double rad = Math.atan2(beamDirection.y(), beamDirection.x());
        double deg = Math.toDegrees(rad);
        return Utils.normalizeAngle0To360(deg);
    }

    static double horizontalAngleDegrees(Vec3 a, Vec3 b) {
        return Math.toDegrees(LinalgUtils.angle(a.toVec2(), b.toVec2()));
    }

    static double angleBetweenDegrees(Vec3 a, Vec3 b) {
        return Math.toDegrees(LinalgUtils.angle(a, b));
    }

    // mean of the midpoints of the start/stop pairs, 0 for empty input
    static float averagePairs(float[] start, float[] stop) {
        return (float) IntStream.range(0, start.length)
                .mapToDouble(e -> (start[e] + stop[e]) / 2)
                .average()
                .orElse(0);
    }
}
