/*
 * Draws the horizontal range axis of the vertical chart along y = 0. A thick baseline runs out to
 * the ping's radius, with tick marks and labels at a rounded step. When the ping's angle range
 * ends below -90 degrees, the negative side is also drawn: a thin baseline, ticks and labels to
 * the left of the origin. Ticks are limited to the visible width and to plus or minus the world
 * scale, and each label is kept inside the visible width.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Point2D;

import no.torteno.profos.data.Ping;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.math.NiceNumber;
import no.torteno.tools.parameter.Name;

/**
 * Range axis for vertical echogram.
 */
public final class HorizontalRangeNode extends AbstractVerticalNode {

    private final GLUT glut = new GLUT();

    public HorizontalRangeNode(final VerticalChartNode parent, Name name) {
        super(parent, name);
    }

    @Override
    protected void draw(final GL2 gl) {

        final Ping single = getFrame();
        if (single == null) {
            return;
        }

        // A sector ending below -90 degrees reaches the negative x side, so that half of the axis
        // is drawn as well.
        boolean port = single.getAngleRange().getEnd() < -90;

        double xmax = single.getRadius();
        gl.glColor3f(1F, 1F, 1F);

        gl.glLineWidth(3);
        JoglUtils.drawLine(gl, 0, 0, xmax, 0);

        if (port) {
            gl.glLineWidth(1);
            JoglUtils.drawLine(gl, 0, 0, -xmax, 0);
        }

        double wXmax = getView().getWorldScale();
        double scale = getView().getWorldPerPixelScale();
        double xmin = getView().pixelToWorld(new Point2D.Double(0, 0)).getX();
        // Insetting one pixel on each side keeps clamped labels off the window border.
        xmin += scale; // Add one pixel
        double x2max = getView().pixelToWorld(new Point2D.Double(getView().getComponent().getWidth(), 0)).getX();
        x2max -= scale; // Subtract one pixel
        // The step is derived from the smaller of the world scale and 100 pixels' worth of world
        // units.
        double incr = NiceNumber.niceNumber(Math.min(wXmax, 100*scale), true);
        String format = Utils.getPrecisionString(incr);

        // For example, step 20, xmin -55, x2max 130 and world scale 100 give iLow = ceil(-2.75) =
        // -2 and iHigh = floor(5) = 5.
        int iLow = (int) Math.ceil(Math.clamp(xmin, -wXmax, wXmax) / incr);
        int iHigh= (int) Math.floor(Math.clamp(x2max, -wXmax, wXmax) / incr);
        double line = 5*scale;
        double pad = 2*scale;
        // Labels sit just past the 5-pixel tick, with 2 pixels of padding.
        double v = line+pad;
        
        //Line
        gl.glBegin(GL2.GL_LINES);
        // The negative pass stops at -1 and the positive pass starts at 0, so index 0 is drawn
        // once; the example above splits into -2..-1 and 0..5.
        if (port)
            drawGridLines(gl, incr, line, iLow, Math.min(-1, iHigh));
        drawGridLines(gl, incr, line, Math.max(0, iLow), iHigh);
        gl.glEnd();
        
        // Text
        
        if (port)
            drawLabels(gl, incr, scale, xmin, x2max, v, format, iLow, Math.min(-1, iHigh));
        drawLabels(gl, incr, scale, xmin, x2max, v, format, Math.max(0, iLow), iHigh);
    }
    
    /**
     * Emits only vertex pairs, so it must be called between glBegin(GL_LINES) and glEnd.
     */
    private static void drawGridLines(GL2 gl, double incr, double line, int iLow, int iHigh) {
        for (int i = iLow; i <= iHigh; i++) {
            double v2 = i*incr;
            gl.glVertex2d(v2, 0);
            gl.glVertex2d(v2, line);
        }
    }

    private void drawLabels(GL2 gl, double incr, double scale, double xmin, double x2max, double v, String format, int iLow, int iHigh) {
        for (int i = iLow; i <= iHigh; i++) {
            final double x = i*incr;
            // The absolute value makes negative-side labels read as positive distances.
            final String s = Utils.format(format, Math.abs(x));
            final double w = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, s)*scale;
            // Center the label on the tick, kept inside the visible range
            double x3 = x - w/2;
            if (x3 < xmin) {
                x3 = xmin;
            }
            // This check runs last, so a label wider than the visible range ends up starting left
            // of xmin. For example, xmin 0, x2max 100, width 12 and tick 98 give 92, which is
            // pulled back to 88.
            if (x3 > x2max - w) {
                x3 = x2max - w;
            }
            gl.glRasterPos2d(x3, v);
            glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, s);
        }
    }
}
