/*
 * Holds two plane points with a shared normal, and turns them into two line segments when
 * updateLines supplies another plane's point and normal. computeLines reads the stored fields, so
 * setPlanes has to run first for the segments to use the current planes. draw renders both
 * segments in blue, but only while the owning display has a category.
 */
package no.torteno.promus.lsss.display;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

final class LineNode extends JoglDisplayNode {

    private static final float xMin = 0, xMax = 500, yMin = -200, yMax = 200;
    private Vec3 upperPlane = new Vec3(0, 0, 0);
    private Vec3 lowerPlane = new Vec3(0, 0, 0);
    private Vec3 normal = new Vec3(0, 0, 0);
    private Segment upper = new Segment();
    private Segment lower = new Segment();
    final LineDisplay owner;

    LineNode(LineDisplay owner) {
        this.owner = owner;
    }

    final void setPlanes(Vec3 p0, Vec3 p1, Vec3 normal) {
        this.upperPlane = p0;
        this.lowerPlane = p1;
        this.normal = normal;
    }

    final void updateLines(Vec3 originPoint, Vec3 originNormal, Vec3 v) {
        computeLines(originPoint, originNormal, v);
    }

    private void computeLines(Vec3 point, Vec3 n0, Vec3 v) {
        // When the second normal lies within about 8 degrees of the z axis (|cos| above 0.99),
        // both segments are replaced by empty ones. Their origin, direction, entry and exit are
        // all zero, so each draws as a zero-length line at the origin.
        if (Math.abs(n0.dot(new Vec3(0, 0, 1))) > 0.99) {
            upper = new Segment();
            lower = new Segment();
            return;
        }

        // The cross product of the two normals is perpendicular to both, so it runs along the line
        // where the planes meet.
        Vec3 f = normal.cross(n0).unit();

        // The base point adds the offset along the stored normal to the plane point and the offset
        // along n0 to the given point.
        Vec3 a0 = (normal.times(normal.dot(upperPlane))).plus(n0.times(n0.dot(point)));
        Vec3 b0 = (normal.times(normal.dot(lowerPlane))).plus(n0.times(n0.dot(point)));

        // Both lines are shifted along n0 by twice the z component of v.
        Vec3 a = a0.plus(n0.times(2 * v.z()));
        Vec3 b = b0.plus(n0.times(2 * v.z()));

        upper = new Segment(a, f);
        lower = new Segment(b, f);
    }

    protected void draw(GL2 gl) {
        if (owner.category != null) {
            gl.glColor3f(0, 0, 0.9f);
            drawSegment(gl, upper);
            drawSegment(gl, lower);
        }
    }

    private static void drawSegment(GL2 gl, Segment s) {
        Vec3 a = s.origin.plus(s.direction.times(s.entry));
        Vec3 b = s.origin.plus(s.direction.times(s.exit));

        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(a.x(), a.y(), a.z());
        gl.glVertex3f(b.x(), b.y(), b.z());
        gl.glEnd();
    }
}
