/*
 * Draws each polyline of the bottom layer as its own black line strip, 3 pixels wide, so the gaps
 * between polylines stay open. The list is read again on every draw.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;

/** Draws the detected bottom as line strips. */
final class BottomNode extends JoglDisplayNode {

    private final BottomLayer layer;

    BottomNode(BottomLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    protected void draw(GL2 gl) {
        gl.glColor3f(0, 0, 0); // Black
        gl.glLineWidth(3);
        this.layer.getPolylines().forEach(polyline -> {
            gl.glBegin(GL.GL_LINE_STRIP);
            polyline.forEach(p -> gl.glVertex2f(p.x(), p.y()));
            gl.glEnd();
        });
    }
}
