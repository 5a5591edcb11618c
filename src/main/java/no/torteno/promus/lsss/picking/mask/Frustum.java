/*
 * Tests points against side planes that share one origin.
 */
package no.torteno.promus.lsss.picking.mask;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Vec3;

final class Frustum {
    private final List<Plane> planes = new ArrayList<Plane>();

    // One side plane through the origin for each pair of neighbouring corner rays, wrapping around.
    Frustum(Vec3 origin, List<Vec3> corners) {
        for (int i = 0; i < corners.size(); ++i) {
            Vec3 rc;
            Vec3 lc = corners.get(i);
            // For the last corner, i + 1 - size is 0, which closes the loop; each normal is a unit
            // cross product, so its direction follows the corners' winding order.
            Vec3 n = lc.cross(rc = i < corners.size() - 1 ? corners.get(i + 1) : corners.get(i + 1 - corners.size())).unit();
            this.planes.add(new Plane(origin, n));
        }
    }

    final boolean contains(Vec3 point) {
        for (Plane plane2 : this.planes) {
            float distPlane = LinalgUtils.distanceToPlane(point, plane2.point(), plane2.normal());
            // A point is outside as soon as it lies on the positive side of any plane; points on a
            // plane count as inside, and with no corners every point is inside.
            if (!(distPlane > 0.0f)) continue;
            return false;
        }
        return true;
    }
}
