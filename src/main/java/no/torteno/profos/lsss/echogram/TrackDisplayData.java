/*
 * Transformed overlay display data that strokes a TrackOverlay's path in orange with
 * GuiUtils.STROKE_2.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay.TransformedDisplayData;
import no.torteno.app.view.PlotColors;
import no.torteno.tools.swing.GuiUtils;

final class TrackDisplayData extends TransformedDisplayData {

    private final Path2D path;

    TrackDisplayData(TrackOverlay trackOverlay, Path2D path) {
        super(trackOverlay);
        this.path = path;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        g.setColor(PlotColors.orange);
        g.setStroke(GuiUtils.STROKE_2);
        g.draw(path);
    }

}
