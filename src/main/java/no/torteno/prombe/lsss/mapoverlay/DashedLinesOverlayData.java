/*
 * Draws two lists of map shapes in the overlay's transformed coordinates. The first list is drawn
 * in the acoustic-data color and the second in red, in that order.
 */
package no.torteno.prombe.lsss.mapoverlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.prombe.lsss.theme.Colors;

final class DashedLinesOverlayData extends BaseMapOverlay.TransformedDisplayData {

    private final List<MapShape> dashedItems;
    private final List<MapShape> solidItems;

    DashedLinesOverlayData(DashedLinesOverlay overlay, List<MapShape> dashedItems, List<MapShape> solidItems) {
        super(overlay);
        this.dashedItems = dashedItems;
        this.solidItems = solidItems;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        // The stroke is 2 wide and dashed as 3 on, 5 off. It is set once and not reset, so both
        // lists are drawn with it; only the color changes between them.
        g.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10f, new float[]{3, 5}, 0));
        g.setColor(Colors.COLOR_ACOUSTIC_DATA);
        dashedItems.forEach(item -> g.draw(item.shape));
        g.setColor(Color.RED);
        solidItems.forEach(item -> g.draw(item.shape));
    }
}
