/*
 * Display data for the grid line overlay; it keeps a path built by GridLineFactory and strokes it
 * in medium orchid each time the overlay paints.
 */
package no.torteno.promus.lsss.overlays;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;

final class GridLineDisplayData extends OverlayDisplayData {

    private final Path2D path;

    GridLineDisplayData(Path2D path) {
        this.path = path;
    }

    @Override
    public void draw(Graphics2D gg) {
        gg.setStroke(GuiUtils.STROKE_1);
        gg.setColor(ColorUtils.MEDIUMORCHID);
        gg.draw(path);
    }
}
