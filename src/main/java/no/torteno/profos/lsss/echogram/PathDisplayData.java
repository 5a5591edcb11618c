/*
 * Overlay display data that fills one path in orange, as PingRangeOverlay does for its bar; hit
 * testing uses the path's own intersects.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.app.view.PlotColors;

final class PathDisplayData extends OverlayDisplayData {

    private final Path2D path;

    PathDisplayData(Path2D path) {
        this.path = path;
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(PlotColors.orange);
        g.fill(path);
    }

    @Override
    public boolean intersects(Rectangle2D region) {
        return path.intersects(region);
    }

}
