/*
 * Draws a thick white outline from the origin out to plus and minus the primary ping's radius. Its
 * slope comes from BeamCalculations.tanTilt, and the configured depth offset shapes where it
 * bends.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.tools.parameter.Name;

/**
 * Slice indicator. Will tell you what part of omni-pos data that is included
 * in the vertical chart simultaneously when the vertical chart is displayed.
 * 
 */
final class OmniSliceIndicatorNode extends AbstractVerticalNode {

    OmniSliceIndicatorNode(VerticalChartNode v, final Name name) {
        super(v, name);
    }

    @Override
    protected void draw(final GL2 gl) {
        final Ping single = getView().getPrimaryFrame();
        if (single == null)
            return;
        final float xmax = single.getRadius();
        final float e = getView().getPlotSettings().depthOffset.getFloatValue();
	double scale = BeamCalculations.tanTilt(single);
        double d = e + xmax*scale;

        gl.glLineWidth(3f);
        gl.glColor3f(1F, 1F, 1F);
        gl.glBegin(GL2.GL_LINE_STRIP);
        // d is the offset plus the drop over the full radius. For example, radius 100, slope 0.2
        // and e -10 give d 10, so the ends sit at y = -20.
        if (d >= 0) {
            double d2 = -(d-e);
            gl.glVertex2d(-xmax, d2);
            gl.glVertex2d(0, 0);
            gl.glVertex2d(xmax, d2);
        } else {
            // Otherwise the outline bends at (±xs, e), with xs = -e/slope. For example, e -30,
            // slope 0.2 and radius 100 give d -10, which becomes -40, and xs 150.
            d = -(-d-e);
            final double xs = -e/scale;
            gl.glVertex2d(-xmax, d);
            gl.glVertex2d(-xs, e);
            gl.glVertex2d(0, 0);
            gl.glVertex2d(xs, e);
            gl.glVertex2d(xmax, d);
        }
        gl.glEnd();
    }

}
