/*
 * Draws evenly spaced radial lines from the origin out to the ping radius across the ping's angle
 * range, one line per column boundary. The layer is hidden by default.
 */
package no.torteno.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Ping;
import no.torteno.tools.parameter.Name;

public final class RadialLinesLayer extends ViewLayer
{
    public RadialLinesLayer(
            final AbstractView2D view,
            final Name name)
    {
        super(view, name);
        this.setVisible(false);
    }

    @Override
    protected void draw(GL2 gl)
    {
        final Ping f = this.getFrame();
        if (f == null)
        {
            return;
        }
        gl.glColor3f(0.8f, 0.8f, 0.8f);
        gl.glLineWidth(1);
        gl.glPushMatrix();
        gl.glRotated(f.getRotation(), 0, 0, 1);
        // The lines are built on the unit circle and scaled to the ping radius here.
        gl.glScalef(f.getRadius(), f.getRadius(), 1);
        // Angular step between radials
        final int spans = f.getGrid().getColumnCount();
        final AngleRange range = f.getAngleRange();
        final double angle1 = Math.toRadians(range.getStart());
        // For a range from 0 to 90 degrees with three columns, the step is 30 degrees.
        final double dAngle = Math.toRadians(range.getEnd() - range.getStart()) / spans;
        // Draw radials
        gl.glBegin(GL2.GL_LINES);
        // The inclusive bound gives spans plus one lines, so both edges of the sector are drawn:
        // 0, 30, 60 and 90 degrees in that example.
        for (int i = 0; i <= spans; i++)
        {
            final double a = angle1 + i * dAngle;
            final float x = (float) Math.cos(a);
            final float y = (float) Math.sin(a);
            gl.glVertex2f(0, 0);
            gl.glVertex2f(x, y);
        }
        gl.glEnd();
        gl.glPopMatrix();
    }
}
