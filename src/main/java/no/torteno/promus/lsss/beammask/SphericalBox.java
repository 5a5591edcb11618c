/*
 * Builds the eight Cartesian corners of a cell bounded by a range interval and two angle intervals
 * in degrees. It also finds the z span of those corners after a transform. Corners are converted
 * once at construction and then shared, unmodifiable, by rendering and the depth test.
 */
package no.torteno.promus.lsss.beammask;

import java.util.List;

import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;

final class SphericalBox {

  private final List<Vec3> corners;

  SphericalBox(final float rangeMin, final float rangeMax, final float thetaMin, final float thetaMax, final float phiMin, final float phiMax) {
    List<Vec3> sphericalCorners = List.of(
        new Vec3(rangeMin, thetaMin, phiMin),
        new Vec3(rangeMin, thetaMax, phiMin),
        new Vec3(rangeMin, thetaMax, phiMax),
        new Vec3(rangeMin, thetaMin, phiMax),
        new Vec3(rangeMax, thetaMin, phiMin),
        new Vec3(rangeMax, thetaMax, phiMin),
        new Vec3(rangeMax, thetaMax, phiMax),
        new Vec3(rangeMax, thetaMin, phiMax));

    // Only the two angles go through Math.toRadians; the range passes through unchanged as the
    // radius.
    this.corners = sphericalCorners.stream()
        .map(corner -> GeometryUtils.sphericalToCartesian(
        corner.x(),
        Math.toRadians(corner.y()),
        Math.toRadians(corner.z())))
        .toList();
  }

  /**
   * Expands the builder with each transformed corner's z, giving the min and max over all eight
   * corners.
   */
  final FloatRange computeZRange(final Matrix4 pingToSphere) {
    FloatRangeBuilder zRange = new FloatRangeBuilder();
    for (Vec3 corner : corners) {
      zRange.expand(pingToSphere.multiplyPosGetZ(corner));
    }
    return zRange.toFloatRange();
  }

  final List<Vec3> getCorners() {
    return corners;
  }
}
