/*
 * Fills the small ping cursor dot on the map. It also answers hit tests with the dot's ellipse, so
 * the dot's own area decides when the pointer is over this overlay.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay.TransformedDisplayData;

final class PingCursorDisplayData extends TransformedDisplayData {
    private final Ellipse2D ellipse;

    PingCursorDisplayData(PingCursorMapOverlay mapOverlay, Ellipse2D ellipse) {
        super(mapOverlay);
        this.ellipse = ellipse;
    }

    @Override
    protected void transformedDraw(Graphics2D g2d) {
        g2d.setColor(PingCursorMapOverlay.cursorColor);
        g2d.fill(ellipse);
    }

    @Override
    public boolean intersects(Rectangle2D rectangle2D) {
        // Hit testing uses the filled ellipse itself rather than a bounding box.
        return ellipse.intersects(rectangle2D);
    }
}
