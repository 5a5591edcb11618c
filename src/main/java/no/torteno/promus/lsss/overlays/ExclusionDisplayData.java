/*
 * Holds the two prebuilt paths of the exclusion overlay and paints the data range in blue, then
 * the excluded parts in gray on top of it. The intersection test uses only the data-range path.
 */
package no.torteno.promus.lsss.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;

final class ExclusionDisplayData extends OverlayDisplayData {

    private final Path2D.Float path, excludePath;

    ExclusionDisplayData(Path2D.Float path, Path2D.Float excludePath) {
        this.path = path;
        this.excludePath = excludePath;
    }

    @Override
    public void draw(Graphics2D gg) {
        gg.setColor(Color.BLUE);
        gg.fill(path);
        // Gray is filled after blue, so excluded stretches cover the blue data range where they
        // overlap.
        gg.setColor(Color.GRAY);
        gg.fill(excludePath);
    }

    @Override
    public boolean intersects(Rectangle2D clipBound) {
        return path.intersects(clipBound);
    }

}
