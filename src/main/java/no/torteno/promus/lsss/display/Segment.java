/*
 * A line given by an origin and a direction, with entry and exit parameters bounding the part that
 * lies inside the clip rectangle. The no-argument constructor gives a zero line with entry and
 * exit both 0.
 */
package no.torteno.promus.lsss.display;

import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

final class Segment {

    final Vec3 origin, direction;
    float entry, exit;

    Segment() {
        origin = new Vec3(0, 0, 0);
        direction = new Vec3(0, 0, 0);
    }

    Segment(Vec3 origin, Vec3 direction) {
        this.origin = origin;
        this.direction = direction;

        // Clip the line to the rectangle x in [0, 500], y in [-200, 200]
        float txmin = Float.NEGATIVE_INFINITY, txmax = Float.POSITIVE_INFINITY;
        float tymin = Float.NEGATIVE_INFINITY, tymax = Float.POSITIVE_INFINITY;
        // A zero direction component leaves that pair of bounds infinite, so a line parallel to an
        // axis is clipped only by the other pair.
        if (direction.x() != 0) {
            txmin = (0 - origin.x()) / direction.x();
            txmax = (500 - origin.x()) / direction.x();
        }
        if (direction.y() != 0) {
            tymin = (-200 - origin.y()) / direction.y();
            tymax = (200 - origin.y()) / direction.y();
        }
        // ofUnsorted orders each pair, because a negative direction swaps the sides. For example,
        // origin x 100 with dx -1 gives t = 100 at x 0 and t = -400 at x 500.
        FloatRange range = FloatRange.ofUnsorted(txmin, txmax).intersection(FloatRange.ofUnsorted(tymin, tymax));
        entry = range.min();
        exit = range.max();
    }
}
