/*
 * Draws a set of concentric arcs for the view's current ping, one per grid row, each spanning the
 * ping's angle range. The rotation and the spacing scale are pushed once, and each ring i then
 * adds a uniform scale of i, so with a spacing of 5 and three rows the arcs sit at radii 5, 10 and
 * 15.
 */
package no.torteno.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Ping;
import no.torteno.tools.jogl.CircleSegmentDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.parameter.Name;

public final class CircleRingsLayer extends ViewLayer
{
    private final CircleSegmentDisplayList rings = new CircleSegmentDisplayList();

    public CircleRingsLayer(
            final AbstractView2D view,
            final Name name)
    {
        super(view, name);
        // Hidden until its visibility is switched on.
        this.setVisible(false);
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables)
    {
        this.rings.init(gl, disposables);
    }

    @Override
    protected void draw(GL2 gl)
    {
        final Ping frame = this.getFrame();
        if (frame == null)
        {
            return;
        }
        gl.glColor3f(0.8f, 0.8f, 0.8f);
        gl.glLineWidth(1);
        final int circles = frame.getGrid().getRowCount();
        final int spans = frame.getGrid().getColumnCount();
        // The segment list is rebuilt on every draw from the column count and this angle range, so
        // it always follows the current ping's sector.
        final AngleRange mainAngleRange = frame.getAngleRange();
        gl.glPushMatrix();
        gl.glRotated(frame.getRotation(), 0, 0, 1);
        final float gridScale = frame.getSpacing();
        gl.glScalef(gridScale, gridScale, 1);
        // Update rings
        this.rings.update(spans, mainAngleRange.getStart(), mainAngleRange.getEnd());
        // Draw rings
        for (int i = 1; i <= circles; i++)
        {
            gl.glPushMatrix();
            // Each ring pushes and pops its own scale, so the scale is relative to the shared
            // spacing scale and does not compound from ring to ring.
            gl.glScalef(i, i, 1);
            this.rings.draw(gl);
            gl.glPopMatrix();
        }
        gl.glPopMatrix();
    }
}
