/*
 * Draws a square outline on the near clipping plane that follows the mouse. RangeCursor passes in
 * the mouse position, already normalised to [-0.5, 0.5], through setPosition, and pixel size
 * deltas through scale. corners() turns both into four view-space vertices, which draw() renders
 * and RangeCursor.corners() hands to callers.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

final class CursorBoxNode extends JoglDisplayNode {

    final RangeCursor owner;

    private float boxWidth = 0.4f;
    private float boxHeight = 0.4f;
    private float mouseX;
    private float mouseY;

    CursorBoxNode(RangeCursor owner) {
        this.owner = owner;
    }

    final void scale(int dW) {
        // scaleCorr is two view units spread over the viewport's pixel width. With width 800 it is
        // 0.0025, so dW = 40 grows each side by 0.1. Width and height change by the same amount,
        // so a square box stays square.
        float scaleCorr = 2f / owner.viewport.getPerspectiveModule().getWidth();
        boxWidth += scaleCorr * dW;
        boxHeight += scaleCorr * dW;
    }

    final void setPosition(float x, float y) {
        mouseX = x;
        mouseY = y;
    }

    // Box corners on the near clipping plane, centred at the mouse position
    final List<Vec3> corners() {
        float near = owner.viewport.getPerspectiveModule().getNear();
        float fov = owner.viewport.getPerspectiveModule().getFovy();
        float aspect = (float) owner.viewport.getPerspectiveModule().getWidth() / (float) owner.viewport.getPerspectiveModule().getHeight();
        // clipHeight is half the visible height at the near plane, so an offset of ±0.5 times
        // twice that reaches the top or bottom edge. For example, fovy 90 and near 1 give
        // clipHeight 1, and mouseY 0.5 gives dy 1. x is also scaled by aspect because the plane is
        // wider than it is tall.
        float clipHeight = (float) Math.tan(Math.toRadians(fov / 2f)) * near;
        float dy = 2f * clipHeight * mouseY;
        float dx = 2f * clipHeight * mouseX * aspect;
        return List.of(new Vec3(dx - 0.5f * boxWidth, dy - 0.5f * boxHeight, -near),
                new Vec3(dx + 0.5f * boxWidth, dy - 0.5f * boxHeight, -near),
                new Vec3(dx + 0.5f * boxWidth, dy + 0.5f * boxHeight, -near),
                new Vec3(dx - 0.5f * boxWidth, dy + 0.5f * boxHeight, -near));
    }

    @Override
    protected void draw(GL2 gl) {
        gl.glColor3f(0.3f, 0.3f, 0.3f);
        gl.glLineWidth(3f);
        var corners = corners();
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (Vec3 c : corners) {
            gl.glVertex3f(c.x(), c.y(), c.z());
        }
        gl.glEnd();
    }
}
