/*
 * Draws a school's per-ping gravity centers with fixed-function OpenGL. Each center is a sphere,
 * blue when its inside flag is set and red otherwise. For each step longer than 5 units between
 * consecutive centers, a cone with a capping disk sits at the step's midpoint and points along the
 * step. A thick line strip then joins all centers in list order. The centers and flags are read
 * from the view's processor on every draw, so the picture follows the latest processor run.
 */
package no.torteno.promus.lsss.movement;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

class GravityCenterDrawNode extends JoglDisplayNode {

    final GravityCenterView view;

    GravityCenterDrawNode(GravityCenterView view) {
        this.view = view;
    }

    @Override
    protected void draw(GL2 gl) {
        List<Vec3> gravityCenters = view.getProcessor().getGravityCenters();
        if (gravityCenters.isEmpty()) {
            return; // No gravity centers to draw
        }
        List<Boolean> gcInside = view.getProcessor().getInsideFlags();
        
        int i = 0;
        float radius = 2.0f;
        float cylRadius = 1.0f;
        float size = 3.0f;
        Vec3 lastGravityCenter = null;
        for (Vec3 gravityCenter : gravityCenters) {
            // The flag is looked up at the same index as the center. A missing flag, when the flag
            // list is shorter, counts as outside and gives red.
            if (gcInside.size() > i && gcInside.get(i)) {
                gl.glColor3f(0.0f, 0.0f, 0.7f);
            } else {
                gl.glColor3f(0.7f, 0.0f, 0.0f);
            }
            
            gl.glPushMatrix();
            gl.glTranslatef(gravityCenter.x(), gravityCenter.y(), gravityCenter.z());
            view.glu.gluSphere(view.glu.gluNewQuadric(), radius, 20, 20);
            gl.glPopMatrix();
            
            i++;
            Vec3 upOfCircle = new Vec3(0.0f, 0.0f, 1.0f);
            // The first center has no predecessor, and only steps longer than 5 units get a cone,
            // so closely spaced pings draw no cones.
            if (lastGravityCenter != null && gravityCenter.minus(lastGravityCenter).length() > 5.0f) {
                Vec3 direction = gravityCenter.minus(lastGravityCenter);
                Vec3 midPoint = gravityCenter.plus(lastGravityCenter).times(0.5f);
                // The rotation turns +z, the axis along which gluCylinder builds, onto the step
                // direction, so the cone points from the previous center toward this one.
                Matrix4 rotation = Matrix4.createRotation(upOfCircle, direction);
                Matrix4 transformation = Matrix4.createTranslation(midPoint).multiply(rotation);
    
                gl.glPushMatrix();
                gl.glMultMatrixf(transformation.toColumnWiseArray(), 0);
                // Shifting back half the cone length centres it on the midpoint; with size 3 the
                // cone spans -1.5 to +1.5 along the step.
                gl.glTranslatef(0.0f, 0.0f, -size * 0.5f);
                gl.glColor3f(0.4f, 0.4f, 1.0f);
                view.glu.gluCylinder(view.glu.gluNewQuadric(), cylRadius, 0.0, size, 20, 20);
                gl.glColor3f(0.2f, 0.2f, 1.0f);
                // The disk lies at z = 0, the cone's wide end, and closes its base.
                view.glu.gluDisk(view.glu.gluNewQuadric(), cylRadius, 0.0, 20, 20);
                gl.glPopMatrix();
            }
            lastGravityCenter = gravityCenter;
            
            
        }
        
        // Path through all gravity centers
        gl.glColor3f(0.4f, 0.4f, 1.0f);
        gl.glLineWidth(4.0f);
        gl.glBegin(GL2.GL_LINE_STRIP);
        for (Vec3 gravityCenter : gravityCenters) {
            gl.glVertex3f(gravityCenter.x(), gravityCenter.y(), gravityCenter.z());
        }
        gl.glEnd();
    }
}
