/*
 * Draws the school outlines in the echogram. The line thickness is read from the overlay on each
 * draw, so a thickness change needs only a repaint. The overlay's school model is passed to
 * OutlineShape.drawOutlines along with the markers.
 */
package no.torteno.promus.lsss.overlays;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay.TransformedDisplayData;

final class SchoolEchogramDisplayData extends TransformedDisplayData {
    final SchoolEchogramOverlay overlay;
    private final List<OutlineShape> markers;

    SchoolEchogramDisplayData(SchoolEchogramOverlay echogramOverlay, List<OutlineShape> schools) {
        super(echogramOverlay);
        overlay = echogramOverlay;
        markers = schools;
    }

    @Override
    public void transformedDraw(Graphics2D g2d) {
        int lineThickness = overlay.lineThickness.getIntValue();
        OutlineShape.drawOutlines(g2d, overlay.schoolModel, lineThickness, markers);
    }
}
