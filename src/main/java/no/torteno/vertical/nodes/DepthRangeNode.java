/*
 * Draws depth labels down the left edge of the vertical chart, with a dashed horizontal line
 * across the view at each labelled depth. The visible world window is read from the view and
 * shifted by the configured depth offset. A step size is then chosen from that window. Labels and
 * lines go at integer multiples of the step, from zero down to minus the world scale.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.awt.geom.Point2D;

import no.torteno.tools.Utils;
import no.torteno.tools.jogl.JoglText;
import no.torteno.tools.math.NiceNumber;
import no.torteno.tools.parameter.Name;

/**
 * Depth range labels for the vertical chart.
 *
 */
public final class DepthRangeNode extends AbstractVerticalNode {

    private final GLUT glut = new GLUT();

    public DepthRangeNode(VerticalChartNode view, Name name) {
        super(view, name);
    }

    @Override
    protected void draw(final GL2 gl) {
        if (getFrame() == null) {
            return;
        }
        // The world scale bounds how deep the labels go, not the step size.
        double incr = getView().getWorldScale();
        float e = getView().getPlotSettings().depthOffset.getFloatValue();
        double scale = getView().getWorldPerPixelScale();
        // Pixel (0, height) is the bottom-left corner and (width, 0) the top-right, so these give
        // the lowest and highest visible world y.
        Point2D windowStartPt = getView().pixelToWorld(new Point2D.Double(0, getView().getComponent().getHeight()));
        Point2D windowEndPt = getView().pixelToWorld(new Point2D.Double(getView().getComponent().getWidth(), 0));
        double yMin = windowStartPt.getY() - e;
        double yMax = windowEndPt.getY() - e;

        // The step is derived from the smaller of the visible height and 100 pixels' worth of
        // world units, e.g. 0.5 world per pixel and a 400-unit span give min(400, 50) = 50 before
        // NiceNumber rounds it.
        double logIncr = NiceNumber.niceNumber(Math.min(yMax-yMin, 100*scale), true);
        String format = Utils.getPrecisionString(logIncr);

        // Ticks span the window but never rise above zero or fall below -(incr + e). For example,
        // step 10, yMin -37 and yMax 5 give iLow = ceil(-3.7) = -3 and iHigh = floor(0) = 0.
        int iLow = (int) Math.ceil(Math.max(yMin, -(incr + e)) / logIncr);
        int iHigh= (int) Math.floor(Math.min(yMax, 0) / logIncr);
        // When only one tick fits, one more below it is added if it still lies inside the window.
        if (iLow == iHigh && (iLow-1)*logIncr > yMin)
            iLow--;

        // The deepest label sets the label column width, and lines start 10 pixels to the right of
        // it.
        double valWidth = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, Utils.format(format, Math.abs(iLow*logIncr)));
        double xMin = windowStartPt.getX();
        double xMax = windowStartPt.getX()+(valWidth+10)*scale;

        gl.glPushMatrix();
        // Tick values were computed with the offset removed, so translating by e puts them back at
        // their shifted positions.
        gl.glTranslatef(0, e, 0);
        gl.glColor3f(1F, 1F, 1F);
        gl.glLineWidth(1f);
        // Dashed horizontal line at each depth step, right of the labels
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        short dash = 0xf0f;
        gl.glLineStipple(2, dash);
        gl.glBegin(GL2.GL_LINES);
        for (int i = iLow; i <= iHigh; i++) {
            double v = i*logIncr;
            gl.glVertex2d(xMax, v);
            gl.glVertex2d(windowEndPt.getX(), v);
        }
        gl.glEnd();
        gl.glDisable(GL2.GL_LINE_STIPPLE);

        // Labels print the absolute value, so depths below zero show as positive numbers.
        JoglText text = new JoglText(glut, (float) scale, GLUT.BITMAP_HELVETICA_18, 18);
        for (int i = iLow; i <= iHigh; i++) {
            double v = i*logIncr;
            text.add(Utils.format(format, Math.abs(v)), xMin, JoglText.HorizontalAlignment.LEFT, v, JoglText.VerticalAlignment.CENTER, Color.WHITE);
        } 
        text.draw(gl);
        gl.glPopMatrix();
    }

}
