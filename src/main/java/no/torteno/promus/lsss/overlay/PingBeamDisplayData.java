/*
 * Fills the ping beam fan on the map with the shared semi-transparent cursor color. The path is
 * already in pixels, built by PingBeamMapOverlay.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay.TransformedDisplayData;

final class PingBeamDisplayData extends TransformedDisplayData {
    private final Path2D.Float path;

    PingBeamDisplayData(PingBeamMapOverlay mapOverlay, Path2D.Float path) {
        super(mapOverlay);
        this.path = path;
    }

    @Override
    protected void transformedDraw(Graphics2D g2d) {
        g2d.setColor(PingCursorMapOverlay.cursorColor);
        g2d.fill(path);
    }
}
