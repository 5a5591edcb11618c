/*
 * Fits an oriented box around a set of 3D points and keeps its eight corners for
 * BoundingBoxDisplayNode. The box's x axis is the vessel's x axis flattened to the horizontal
 * plane, z is world up, and y completes a right-handed frame. Each point is measured along these
 * axes from the vessel center, and the per-axis ranges give the box's center and size. Corners
 * stay empty until fitToPoints runs.
 */
package no.torteno.prombe.lsss.pingview;

import java.util.List;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRangeBuilder;

/**
 * Draws a bounding box around areas of 3D drawings.
 */
final class BoundingBox2 extends SceneItem {

    private final BoundingBoxDisplayNode displayNode;
    /**
     * Empty until the first fit, and replaced as a whole on each fit.
     */
    private List<Vec3> corners = List.of();

    BoundingBox2(LayerContext context) {
        super(context, new Name("BoundingBox", "Bounding box"));
        displayNode = new BoundingBoxDisplayNode(this);
    }

    @Override
    JoglDisplayNode createDisplayNode() {
        return displayNode;
    }

    void fitToPoints(List<Vec3> points, TRS vesselTransform) {
        // Find first axis:
        Vec3 vesselCenter = vesselTransform.transformPoint(Vec3.ZERO);
        Vec3 vesselXAxis = vesselTransform.rotation().multiply(new Vec3(1, 0, 0));
        // Dropping the z component keeps the box level even when the vessel's x axis tilts.
        Vec3 xAxis = new Vec3(vesselXAxis.x(), vesselXAxis.y(), 0).unit();
        Vec3 vesselZAxis = new Vec3(0, 0, 1);
        // For yAxis, use right-hand coordinate system
        Vec3 yAxis = xAxis.cross(vesselZAxis).times(-1);
        Vec3 zAxis = vesselZAxis;
        // find halfway coordinates along each axis
        FloatRangeBuilder xRange = new FloatRangeBuilder();
        FloatRangeBuilder yRange = new FloatRangeBuilder();
        FloatRangeBuilder zRange = new FloatRangeBuilder();
        for (Vec3 point : points) {
            // Dot products with the unit axes give each point's coordinate in the box frame; z
            // needs none, since the z axis is world up.
            float radius = point.minus(vesselCenter).dot(xAxis);
            float depth = point.minus(vesselCenter).dot(yAxis);
            xRange.expand(radius);
            yRange.expand(depth);
            zRange.expand(point.minus(vesselCenter).z());
        }
        // use halfway coordinates as center point
        float xCenter = xRange.toFloatRange().getCenter();
        float yCenter = yRange.toFloatRange().getCenter();
        float zCenter = zRange.toFloatRange().getCenter();
        // Example: x coordinates from -10 to 30 give center 10 and size 40, so the box spans ±20
        // around 10 on that axis.
        Vec3 center = vesselCenter
                .plus(xAxis.times(xCenter).plus(yAxis.times(yCenter)).plus(zAxis.times(zCenter)));
        // use extent along each axis as size for box
        corners = boxCorners(xAxis, yAxis, zAxis, center, new Vec3(xRange.toFloatRange().getSize(),
                yRange.toFloatRange().getSize(), zRange.toFloatRange().getSize()));
    }

    /**
     * Corners 0 to 3 form the face at -z and 4 to 7 the face at +z, each going round in the same
     * order; renderCubicObject receives them in this order.
     */
    static List<Vec3> boxCorners(Vec3 xAxis, Vec3 yAxis, Vec3 zAxis, Vec3 center, Vec3 size) {
        // Half sizes are used because every corner lies half the extent from the center on each
        // axis.
        Vec3 xd = xAxis.times(size.x() / 2);
        Vec3 yd = yAxis.times(size.y() / 2);
        Vec3 zd = zAxis.times(size.z() / 2);
        return List.of(
                // (0,0,0)
                center.minus(xd).minus(yd).minus(zd),
                // (1,0,0)
                center.plus(xd).minus(yd).minus(zd),
                // (1,1,0)
                center.plus(xd).plus(yd).minus(zd),
                // (0,1,0)
                center.minus(xd).plus(yd).minus(zd),
                // (0,0,1)
                center.minus(xd).minus(yd).plus(zd),
                // (1,0,1)
                center.plus(xd).minus(yd).plus(zd),
                // (1,1,1)
                center.plus(xd).plus(yd).plus(zd),
                // (0,1,1)
                center.minus(xd).plus(yd).plus(zd)
        );
    }

    List<Vec3> getCorners() {
        return corners;
    }

}
