/*
 * Turns a SurveyLineBuilder into one path at construction, and every later draw reuses that path
 * as an orange line drawn with STROKE_2. Hit testing against a rectangle uses the same path. The
 * builder is kept so that the overlay can ask it for the ping nearest a point.
 */
package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;

final class SurveyLineDisplayData2 extends BaseMapOverlay.TransformedDisplayData {
    /**
     * Package-visible so SurveyLineOverlay2.findPingIndex can reach it.
     */
    final SurveyLineBuilder builder;
    private final Path2D path = new Path2D.Float();

    SurveyLineDisplayData2(SurveyLineOverlay2 parent, SurveyLineBuilder builder) {
        super(parent);
        this.builder = builder;

        PathLineStripBuilder ps = new PathLineStripBuilder(path);
        builder.buildPath(ps);
    }

    @Override
    public void transformedDraw(Graphics2D g) {
        g.setColor(PlotColors.orange);
        g.setStroke(GuiUtils.STROKE_2);
        g.draw(path);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return GuiUtils.intersects(path, r);
    }
}
