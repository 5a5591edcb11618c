/*
 * Marks the current ping's extra waypoint in the vertical chart. A point is drawn green if the
 * waypoint is among the view buffer's selected items and dull red otherwise, then ringed by a pink
 * circle scaled to five pixels. The node repaints whenever that buffer reports changes. It draws
 * nothing without a coordinator, a frame or a waypoint.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.app.view.PlotColors;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.parameter.Name;

/**
 * Marks the tracked target of the current ping in the vertical chart.
 * 
 */
public final class TargetTrackNode extends AbstractVerticalNode {

    /**
     * Circle geometry that init must build in GL before draw can use it.
     */
    private final CircleDisplayList circle = new CircleDisplayList(18);

    TargetTrackNode(VerticalChartNode root, final Name name) {
        super(root, name);
        // Repaints on any change to the buffer for this view's mode, since selection affects the
        // point colour.
        getViewEngine().getBuffer(getView().getMode()).getChanges().addListener(this::repaint);
    }

    @Override
    public void init(final GL2 gl, final List<JoglDisposable> refs) {
        // Registers the circle's GL resources in refs for later disposal.
        circle.init(gl, refs);
    }

    @Override
    public void draw(final GL2 gl) {
        LocalGeoFrame coordinator = getView().getCoordinator();
        if (coordinator == null)
            return;
        Ping single = getFrame();
        if (single == null)
            return;
        final Waypoint flag = single.getExtra();
        if (flag == null)
            return;
        // The result is used directly as GL coordinates for both the point and the circle.
        final Point2D targetPt = getView().positionToPixel(flag);
        gl.glPushMatrix();

        gl.glPointSize(5);
        if (getViewEngine().getBuffer(getView().getMode()).getSelectedItems().contains(flag)) {
            PlotColors.setGreenColor(gl);
        } else {
            PlotColors.setDullRedColor(gl);
        }
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex2d(targetPt.getX(), targetPt.getY());
        gl.glEnd();

        // Multiplying by world units per pixel keeps the circle five pixels across the zoom range.
        double scale = 5*getView().getWorldPerPixelScale();
        PlotColors.setPinkColor(gl);
        gl.glLineWidth(3);
        // Translate comes before scale, so only the circle geometry is scaled; the push and pop
        // keep this from leaking to other layers.
        gl.glTranslated(targetPt.getX(), targetPt.getY(), 0);
        gl.glScaled(scale, scale, 1);
        circle.draw(gl);

        gl.glPopMatrix();

    }

}
