/*
 * Draws the brush preview on the OpenGL map: a translucent circle under the mouse, sized from the
 * owning tool's pixel radius, and the mask the brush would apply at the current ping. The tool
 * pushes that mask in through setTarget, and draw reads the cursor, radius and view from the tool
 * on each frame.
 */
package no.torteno.school.ui;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.node.JoglDisplayNode;

import org.jspecify.annotations.Nullable;

final class BrushCircleNode extends JoglDisplayNode {

    private final BrushMaskTool owner;
    private final CircleDisplayList circle = new CircleDisplayList(100);
    private @Nullable Ping ping;
    private @Nullable BeamMaskSet mask;

    BrushCircleNode(BrushMaskTool brushMaskTool) {
        this.owner = brushMaskTool;
    }

    /**
     * Passing null for either argument stops the mask from being drawn; the repaint request lets
     * the new target show up.
     */
    void setTarget(@Nullable Ping ping, @Nullable BeamMaskSet mask) {
        this.ping = ping;
        this.mask = mask;
        repaint();
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposer) {
        circle.init(gl, disposer);
    }

    @Override
    protected void draw(GL2 gl) {
        gl.glLineWidth(2);

        Point cursorPoint = owner.getCursorPoint();
        if (cursorPoint != null) {
            gl.glColor4f(1, 1, 1, 0.6f);
            gl.glEnable(GL2.GL_BLEND);
            gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
            {
                // The push and pop keep the translate and scale local to the circle, so the beam
                // mask below is drawn in plain world coordinates.
                gl.glPushMatrix();

                Point2D center = owner.getMapView().pixelToWorld(cursorPoint);
                gl.glTranslated(center.getX(), center.getY(), 0);
                // The radius is in screen pixels, so it is converted to world units: 10 pixels at
                // 0.5 world units per pixel scales the circle to 5.
                float radius = owner.getRadius() * owner.getMapView().getWorldPerPixelScale();
                gl.glScalef(radius, radius, 1);
                circle.draw(gl);

                gl.glPopMatrix();
            }
            gl.glDisable(GL2.GL_BLEND);
        }

        // Draw current mask
        if (ping != null && mask != null) {
            gl.glColor3f(1, 1, 1);
            BeamDrawer.drawBeams(gl, ping, Stream.of(mask));
        }
    }
}
