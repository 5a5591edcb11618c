/*
 * Draws two reference axes as thick reddish line segments. The first is an x axis from -100 to 100
 * with an arrowhead at +100. The second runs from the origin to -40 along z, with an arrowhead at
 * -40.
 */
package no.torteno.promus.display;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;

/**
 * Displays the basic axes of the transducer.
 *
 */
public final class AxisMarker extends JoglDisplayNode {

    @Override
    protected void draw(GL2 gl) {
        gl.glColor3f(1, 0.3f, 0.3f);
        gl.glLineWidth(3);
        // GL_LINES joins vertices in pairs, so each arrowhead stroke repeats its tip vertex.
        gl.glBegin(GL2.GL_LINES); {
            gl.glVertex3f(-100, 0, 0);
            gl.glVertex3f(100, 0, 0);
            gl.glVertex3f(90, 10, 0);

            gl.glVertex3f(100, 0, 0);
            gl.glVertex3f(90, -10, 0);
            gl.glVertex3f(100, 0, 0);

            gl.glVertex3f(0, 0, 0);
            gl.glVertex3f(0, 0, -40);
            gl.glVertex3f(0, -10, -30);

            gl.glVertex3f(0, 0, -40);
            gl.glVertex3f(0, 10, -30);
            gl.glVertex3f(0, 0, -40);
        }
        gl.glEnd();
    }

}
