/*
 * Draws the mouseover marker in local ping coordinates: a red vertical line from z 0 down to minus
 * the maximum depth, plus an 8-pixel point at minus the mouseover depth when one is set.
 */
package no.torteno.prombe.lsss.pingview;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec2;

final class MousePositionDisplayNode extends JoglDisplayNode {

    private final MousePosition source;

    MousePositionDisplayNode(MousePosition source) {
        this.source = source;
    }

    @Override
    protected void draw(GL2 gl) {
        MousePositionData data = source.getData();
        if (data == null) {
            return;
        }
        Vec2 position = data.position();
        gl.glColor3f(1, 0, 0);
        gl.glLineWidth(2);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(position.x(), position.y(), 0);
        // Depths are positive downward, so they are negated for z.
        gl.glVertex3f(position.x(), position.y(), -data.maxDepth());
        gl.glEnd();
        if (data.depth() != null) {
            gl.glPointSize(8);
            gl.glBegin(GL2.GL_POINTS);
            gl.glVertex3f(position.x(), position.y(), -data.depth());
            gl.glEnd();
        }
    }

}
