/*
 * Draws the footprint outlines that FootprintOverlay has already converted to map pixels. All
 * outlines share one dashed 2-pixel stroke. Unselected outlines are drawn first in the plugin
 * color, then selected ones in red. The lists are drawn exactly as given, with no further
 * filtering.
 */
package no.torteno.prombe.lsss.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.prombe.lsss.config.PrombeColors;

final class FootprintDisplayData extends BaseMapOverlay.TransformedDisplayData {
    private final List<FootprintShape> unselectedShapes;
    private final List<FootprintShape> selectedShapes;

    FootprintDisplayData(FootprintOverlay footprintOverlay, List<FootprintShape> unselectedShapes, List<FootprintShape> selectedShapes) {
        super(footprintOverlay);

        this.unselectedShapes = unselectedShapes;
        this.selectedShapes = selectedShapes;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        // The dash array gives 3 pixels drawn and 5 skipped. Square caps extend each dash by half
        // the 2-pixel width at both ends, so the visible dashes are longer and the gaps shorter
        // than those numbers.
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10f, new float[]{3f, 5f}, 0f));
        g.setColor(PrombeColors.color);
        unselectedShapes.forEach(d -> g.draw(d.shape()));
        // Selected outlines are drawn last, so where they overlap unselected ones the red lies on
        // top.
        g.setColor(Color.RED);
        selectedShapes.forEach(d -> g.draw(d.shape()));
    }
}
