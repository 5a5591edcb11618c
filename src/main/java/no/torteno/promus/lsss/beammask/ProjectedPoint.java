package no.torteno.promus.lsss.beammask;

import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Cartesian position computed from spherical coordinates, paired with the z value of that
 * position after transformation by the given matrix. The z value is sent as {@code gl_Vertex.w}
 * for depth clipping.
 */
record ProjectedPoint(Vec3 position, float depth) {

    static ProjectedPoint of(double r, double theta, double phi, Matrix4 viewFromWorld) {
        Vec3 position = GeometryUtils.sphericalToCartesian(r, theta, phi);
        // Only the transformed z is kept. The position itself is not transformed.
        return new ProjectedPoint(position, viewFromWorld.multiplyPosGetZ(position));
    }
}
