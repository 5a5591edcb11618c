/*
 * Turns a survey line into a path once, at construction. It then strokes that path in the
 * acoustic-data color and uses the same path for mouse hit tests. Drawing and hit testing never go
 * back to the survey line builder.
 */
package no.torteno.prombe.lsss.mapoverlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.prombe.lsss.theme.Colors;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;

final class SurveyLineOverlayData
    extends BaseMapOverlay.TransformedDisplayData {

    final SurveyLineBuilder surveyLine;
    private final Path2D path;

    SurveyLineOverlayData(SurveyLineOverlay overlay, SurveyLineBuilder surveyLine) {
        super(overlay);
        // The empty path must exist before buildPath below, which appends the line's segments into
        // it through the strip builder.
        this.path = new Path2D.Float();
        this.surveyLine = surveyLine;
        surveyLine.buildPath(new PathLineStripBuilder(path));
    }

    @Override
    public void transformedDraw(Graphics2D g) {
        g.setColor(Colors.COLOR_ACOUSTIC_DATA);
        g.setStroke(GuiUtils.STROKE_2);
        // The stroke is set on each draw because the Graphics2D is shared and other overlays may
        // change it.
        g.draw(path);
    }

    @Override
    public boolean intersects(Rectangle2D doubleTransformedMouse) {
        return GuiUtils.intersects(path, doubleTransformedMouse);
    }
}
