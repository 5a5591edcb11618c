/*
 * Draws the mouse-over marker: a red vertical line at the sample's x across the full quad height,
 * plus an 8-pixel point at the sample's depth when a depth is known. Nothing is drawn while the
 * layer has no sample.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;

/** Mouse position. */
final class MouseNode extends JoglDisplayNode {

    private final MousePositionLayer layer;

    MouseNode(MousePositionLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    protected void draw(GL2 gl) {
        MouseSample s = this.layer.getPosition();
        if (s == null) {
            return;
        }
        // Alpha fades with the distance from the image plane. For example, |z| ≤ 1 gives full
        // opacity, |z| = 1.5 gives 0.5, and |z| ≥ 2 gives 0.
        float alpha = Math.clamp(2 - Math.abs(s.z()), 0, QuadRenderer.UNIT);
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 0, 0, alpha); // Red
        gl.glLineWidth(2);
        gl.glBegin(GL.GL_LINES);
        gl.glVertex2f(s.x(), -QuadRenderer.UNIT);
        gl.glVertex2f(s.x(), QuadRenderer.UNIT);
        gl.glEnd();
        // The point is drawn only when a depth was set; the line is drawn either way.
        if (s.depth() != null) {
            gl.glPointSize(8);
            gl.glBegin(GL.GL_POINTS);
            gl.glVertex2f(s.x(), s.depth());
            gl.glEnd();
        }
        gl.glDisable(GL.GL_BLEND);
    }
}
