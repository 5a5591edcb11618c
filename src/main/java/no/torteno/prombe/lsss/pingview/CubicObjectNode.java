/*
 * Draws wireframe boxes taken from SchoolBoundingBoxModule. Unselected boxes are drawn in the
 * configured color first, then selected boxes in red, so selected boxes are always drawn after the
 * others.
 */
package no.torteno.prombe.lsss.pingview;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.FloatBuffer;

import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;

/**
 * A simple node drawing the school bounding boxes as wireframes.
 */
final class CubicObjectNode extends JoglDisplayNode {
    private final SchoolBoundingBoxModule module;

    CubicObjectNode(SchoolBoundingBoxModule module) {
        this.module = module;
    }

    @Override
    protected void draw(GL2 gl) {
        // Saving line and polygon state lets glPopAttrib undo the wireframe polygon mode, so later
        // nodes render filled polygons again.
        gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl.glColor3fv(FloatBuffer.wrap(PrombeColors.color.getColorComponents(null)));
        module.updateVisibility().forEach(box -> JoglUtils.renderCubicObject(gl, box));
        gl.glColor3fv(FloatBuffer.wrap(Color.RED.getColorComponents(null)));
        module.getSelectedBoxes().forEach(box -> JoglUtils.renderCubicObject(gl, box));
        gl.glPopAttrib();
    }
}
