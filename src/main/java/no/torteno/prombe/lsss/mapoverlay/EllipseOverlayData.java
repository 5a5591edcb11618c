/*
 * Fills one ellipse in the acoustic-data color and tests mouse hits against that same ellipse, so
 * the drawn area and the clickable area are one shape.
 */
package no.torteno.prombe.lsss.mapoverlay;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.prombe.lsss.theme.Colors;

final class EllipseOverlayData extends BaseMapOverlay.TransformedDisplayData {

    private final Ellipse2D ellipse;

    EllipseOverlayData(EllipseOverlay overlay, Ellipse2D ellipse) {
        super(overlay);
        this.ellipse = ellipse;
    }

    @Override
    public void transformedDraw(Graphics2D g) {
        g.setColor(Colors.COLOR_ACOUSTIC_DATA);
        g.fill(ellipse);
    }

    @Override
    public boolean intersects(Rectangle2D doubleTransformedMouse) {
        // Ellipse2D tests against the ellipse itself, not its bounding box, so a rectangle that
        // only touches a box corner gives false.
        return ellipse.intersects(doubleTransformedMouse);
    }
}
