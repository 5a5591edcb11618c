/*
 * Draws three grey axes through the origin, each with tick marks, as one immediate-mode OpenGL
 * GL_LINES batch. The constructor calls setRange to set how far each axis reaches, and setSpacing
 * sets the distance between ticks. Both setters only change fields, which draw reads on its next
 * call.
 */
package no.torteno.promus.display;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.range.FloatRange;

/**
 * A node for displaying x, y and z-axis in the JOGL display.
 */
public final class AxisGridNode extends JoglDisplayNode {

    private float spacing = 50;
    private FloatRange xRange = FloatRange.EMPTY_RANGE;
    private FloatRange yRange = FloatRange.EMPTY_RANGE;
    private FloatRange zRange = FloatRange.EMPTY_RANGE;

    public AxisGridNode() {
        setRange(400.0f);
    }

    public void setSpacing(final float spacing) {
        this.spacing = spacing;
    }

    public void setRange(final float range) {
        // For a range of 400, x spans -200..200, y spans 0..400 and z spans -200..0, so only x is
        // centred on the origin.
        xRange = FloatRange.of(-range / 2, range / 2);
        yRange = FloatRange.of(0, range);
        zRange = FloatRange.of(-range / 2, 0);
    }

    @Override
    public void draw(final GL2 gl) {
        gl.glColor3f(0.3f, 0.3f, 0.3f);
        gl.glLineWidth(3.0F);
        gl.glBegin(GL2.GL_LINES);
        // Draw the Y-axis
        gl.glVertex3f(0, yRange.min(), 0);
        gl.glVertex3f(0, yRange.max(), 0);
        // The cast to int truncates toward zero, so the first tick is min rounded toward zero to a
        // multiple of spacing. For example, min -210 with spacing 50 starts at -200 and min 0
        // starts at 0. Each tick is a 10-unit segment across the axis.
        float ticEnd = (int) (yRange.min() / spacing) * spacing;
        // Max itself gets a tick when it is a multiple of spacing. Spacing must be positive, or
        // ticEnd never passes max.
        while (ticEnd <= yRange.max()) {
            gl.glVertex3f(-5, ticEnd, 0);
            gl.glVertex3f(5, ticEnd, 0);
            ticEnd += spacing;
        }
        // Draw the X-axis
        gl.glVertex3f(xRange.min(), 0, 0);
        gl.glVertex3f(xRange.max(), 0, 0);
        ticEnd = (int) (xRange.min() / spacing) * spacing;
        while (ticEnd <= xRange.max()) {
            gl.glVertex3f(ticEnd, -5, 0);
            gl.glVertex3f(ticEnd, 5, 0);
            ticEnd += spacing;
        }
        // Draw the Z-axis
        gl.glVertex3f(0, 0, zRange.min());
        gl.glVertex3f(0, 0, zRange.max());
        ticEnd = (int) (zRange.min() / spacing) * spacing;
        while (ticEnd <= zRange.max()) {
            // Z-axis ticks run along x, like the Y-axis ticks.
            gl.glVertex3f(-5, 0, ticEnd);
            gl.glVertex3f(5, 0, ticEnd);
            ticEnd += spacing;
        }
        gl.glEnd();
    }

}
