/*
 * Draws the selection rectangle, held in view pixel coordinates, as a red dashed outline by
 * converting its four corners to world coordinates on every draw. setRect stores a new rectangle,
 * or null, and repaints; draw skips drawing while it is null.
 */
package no.torteno.school.ui;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.overlay.AbstractView2D;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;

import org.jspecify.annotations.Nullable;

/**
 * Draws the drag rectangle of {@link RectangleSelectTool} as a dashed outline.
 */
final class SelectionBoxNode extends JoglDisplayNode {

    private final AbstractView2D projection;
    private @Nullable Rectangle2D rect;

    SelectionBoxNode(AbstractView2D projection) {
        this.projection = projection;
    }

    @Override
    protected void draw(GL2 gl) {
        // Local copy keeps the null check and the four corner reads on the same rectangle.
        Rectangle2D box = rect;
        if (box == null) {
            return;
        }
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glColor3f(1, 0, 0);
        gl.glLineWidth(1);
        // Each pattern bit is repeated twice, so the alternating four-bit groups become runs of
        // eight pixels on and eight off.
        gl.glLineStipple(2, (short) 0x0F0F);
        gl.glBegin(GL2.GL_LINE_LOOP);
        JoglUtils.glVertex(gl, projection.pixelToWorld(new Point2D.Double(box.getMinX(), box.getMinY())));
        JoglUtils.glVertex(gl, projection.pixelToWorld(new Point2D.Double(box.getMaxX(), box.getMinY())));
        JoglUtils.glVertex(gl, projection.pixelToWorld(new Point2D.Double(box.getMaxX(), box.getMaxY())));
        JoglUtils.glVertex(gl, projection.pixelToWorld(new Point2D.Double(box.getMinX(), box.getMaxY())));
        gl.glEnd();
        // Stipple is switched off again so later line drawing stays solid.
        gl.glDisable(GL2.GL_LINE_STIPPLE);
    }

    void setRect(@Nullable Rectangle2D rect) {
        this.rect = rect;
        repaint();
    }
}
