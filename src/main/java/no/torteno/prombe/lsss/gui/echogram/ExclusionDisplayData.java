/*
 * Paints the strip that shows data coverage and excluded pings. The first path is filled in the
 * plugin colour, then the second in gray. Where the two overlap, the gray shows. Hit testing looks
 * only at the first path.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.prombe.lsss.config.PrombeColors;

final class ExclusionDisplayData extends OverlayDisplayData {

    private final Path2D.Float insideArea;
    private final Path2D.Float outsideArea;

    ExclusionDisplayData(Path2D.Float insideArea, Path2D.Float outsideArea) {
        this.insideArea = insideArea;
        this.outsideArea = outsideArea;
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(PrombeColors.color);
        g.fill(insideArea);
        // Filling the second path after the first is what makes excluded parts appear gray on top
        // of the coloured coverage.
        g.setColor(Color.GRAY);
        g.fill(outsideArea);
    }

    @Override
    public boolean intersects(Rectangle2D rectangle) {
        // Only the first path counts for hits, so a point over a gray-only part outside it does
        // not register as a hit.
        return insideArea.intersects(rectangle);
    }
}
