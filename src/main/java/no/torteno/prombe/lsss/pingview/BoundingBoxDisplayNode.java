/*
 * Draws the box's eight corners as a black wireframe cube, and draws nothing until corners exist.
 */
package no.torteno.prombe.lsss.pingview;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

final class BoundingBoxDisplayNode extends JoglDisplayNode {

    private final BoundingBox2 box;

    BoundingBoxDisplayNode(BoundingBox2 box) {
        this.box = box;
    }

    @Override
    protected void draw(GL2 gl) {
        List<Vec3> corners = box.getCorners();

        // Corners is empty if nothing has been loaded
        if (corners.isEmpty()) {
            return;
        }
        gl.glColor3f(0f, 0f, 0f);
        // Saves the line and polygon state so that restoring it after the draw puts later nodes
        // back in their previous polygon mode.
        gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);  // Draw a wireframe
        JoglUtils.renderCubicObject(gl, corners);
        gl.glPopAttrib();
    }

}
