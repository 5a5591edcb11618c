/*
 * Transformed overlay display data that strokes three paths handed over by a school overlay:
 * outline in red, fill path in green, marker path in orange. Later draws paint over earlier ones.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay.TransformedDisplayData;
import no.torteno.app.view.PlotColors;

final class PathsDisplayData extends TransformedDisplayData {

    private final Path2D outlinePath;
    private final Path2D fillPath;
    private final Path2D markerPath;

    PathsDisplayData(SchoolOverlay schoolOverlay, Path2D outlinePath, Path2D fillPath, Path2D markerPath) {
        super(schoolOverlay);
        this.outlinePath = outlinePath;
        this.fillPath = fillPath;
        this.markerPath = markerPath;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        g.setStroke(SchoolOverlay.LINE_STROKE);
        g.setColor(PlotColors.red);
        g.draw(outlinePath);
        g.setColor(PlotColors.green);
        g.draw(fillPath);
        g.setColor(PlotColors.orange);
        // The stroke is switched only after the first two draws, so only the marker gets the thick
        // line.
        g.setStroke(PlotColors.thickStroke);
        g.draw(markerPath);
    }

}
