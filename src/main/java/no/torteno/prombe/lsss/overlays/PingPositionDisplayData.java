/*
 * Fills a precomputed circle at the current ping's pixel position in the plugin color. Hit testing
 * uses the same ellipse.
 */
package no.torteno.prombe.lsss.overlays;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.prombe.lsss.config.PrombeColors;

final class PingPositionDisplayData extends BaseMapOverlay.TransformedDisplayData {
    private final Ellipse2D marker;

    PingPositionDisplayData(PingPositionOverlay pingPositionOverlay, Ellipse2D marker) {
        super(pingPositionOverlay);
        this.marker = marker;
    }

    @Override
    public void transformedDraw(Graphics2D g2D) {
        g2D.setColor(PrombeColors.color);
        g2D.fill(marker);
    }

    @Override
    public boolean intersects(Rectangle2D rectangle2D) {
        // A query rectangle counts as hitting the marker only where it overlaps the circle's own
        // area.
        return marker.intersects(rectangle2D);
    }
}
