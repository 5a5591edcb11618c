/*
 * Holds the survey track for one recompute. The constructor has the SurveyLineBuilder write the
 * track into a Path2D once, and drawing and hit testing both reuse that path. The builder stays
 * package-visible so SurveyLineOverlay can find the nearest ping on the same data that was drawn.
 */
package no.torteno.prombe.lsss.overlays;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;

final class SurveyLineDisplayData extends BaseMapOverlay.TransformedDisplayData {
    final SurveyLineBuilder builder;
    private final Path2D path = new Path2D.Float();

    SurveyLineDisplayData(SurveyLineOverlay surveyLineOverlay, SurveyLineBuilder builder) {
        super(surveyLineOverlay);

        this.builder = builder;
        // The path is built here, once, so each paint only strokes the finished path.
        builder.buildPath( new PathLineStripBuilder(path));
    }

    @Override
    public void transformedDraw(Graphics2D g) {
        g.setColor(PrombeColors.color);
        g.setStroke(GuiUtils.STROKE_2);
        g.draw(path);
    }

    @Override
    public boolean intersects(Rectangle2D rectangle2D) {
        // Hit testing runs against the stored path, so it matches what was drawn.
        return GuiUtils.intersects(path, rectangle2D);
    }
}
