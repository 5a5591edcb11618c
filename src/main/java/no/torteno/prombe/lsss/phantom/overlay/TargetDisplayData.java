/*
 * Holds the school shapes, split into unselected and selected lists. It draws both lists in one
 * SchoolShape.drawAll call, which receives them separately.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.prombe.lsss.gui.echogram.SchoolShape;

final class TargetDisplayData extends OverlayDisplayData {

    private final List<SchoolShape> unselectedShapes;
    private final List<SchoolShape> selectedShapes;

    TargetDisplayData(List<SchoolShape> unselectedShapes, List<SchoolShape> selectedShapes) {
        this.unselectedShapes = unselectedShapes;
        this.selectedShapes = selectedShapes;
    }

    @Override
    public void draw(Graphics2D g) {
        SchoolShape.drawAll(g, unselectedShapes, selectedShapes);
    }
}
