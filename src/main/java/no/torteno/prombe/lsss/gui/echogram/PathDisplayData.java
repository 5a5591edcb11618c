package no.torteno.prombe.lsss.gui.echogram;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;

/**
 * Draws an outline path with a 1-pixel medium-orchid stroke.
 */
final class PathDisplayData extends OverlayDisplayData {

    private final Path2D path;

    PathDisplayData(Path2D path) {
        this.path = path;
    }

    @Override
    public void draw(Graphics2D g) {
        g.setStroke(GuiUtils.STROKE_1);
        g.setColor(ColorUtils.MEDIUMORCHID);
        g.draw(path);
    }
}
