/*
 * Holds three pixel paths precomputed by PingPointOverlay and paints them in order: unselected
 * ping points in red, selected ping points in green, then the trace of the selected ping in
 * orange. The points share the school overlay's line stroke, and only the trace uses the thick
 * stroke.
 */
package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.profos.lsss.echogram.SchoolOverlay;
import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;

final class PingPointDisplayData extends BaseMapOverlay.TransformedDisplayData {

    private final Path2D pointPath;
    private final Path2D selectedPointPath;
    private final Path2D trackPath;

    PingPointDisplayData(PingPointOverlay parent, Path2D pointPath, Path2D selectedPointPath, Path2D trackPath) {
        super(parent);
        this.pointPath = pointPath;
        this.selectedPointPath = selectedPointPath;
        this.trackPath = trackPath;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        g.setStroke(SchoolOverlay.LINE_STROKE);

        g.setColor(PlotColors.red);
        g.draw(pointPath);

        g.setColor(PlotColors.green);
        g.draw(selectedPointPath);

        g.setColor(PlotColors.orange);
        // Set after the two point paths are drawn, so only the trace is thick.
        g.setStroke(PlotColors.thickStroke);
        g.draw(trackPath);
    }
}
