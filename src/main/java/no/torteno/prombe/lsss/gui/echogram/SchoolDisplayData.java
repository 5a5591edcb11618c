/*
 * Holds the on-screen shapes of schools, split into unselected and selected lists, and draws them
 * through the overlay's transformed drawing. Its hit test also records which school lies under the
 * mouse in the overlay, and SchoolOverlay's tooltip and popup read that value.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay.TransformedDisplayData;

final class SchoolDisplayData extends TransformedDisplayData {

    private final List<SchoolShape> inside;
    private final List<SchoolShape> selected;

    final SchoolOverlay overlay;

    SchoolDisplayData(SchoolOverlay overlay, List<SchoolShape> inside, List<SchoolShape> selected) {
        super(overlay);
        this.overlay = Objects.requireNonNull(overlay);
        this.inside = inside;
        this.selected = selected;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        SchoolShape.drawAll(g, inside, selected);
    }

    @Override
    public boolean intersects(Rectangle2D mouseBound) {
        // This hit test also has a side effect: it writes the overlay's hovered school. Unselected
        // shapes are checked before selected ones, and the first match wins. A miss resets the
        // value to null, so the tooltip and popup vanish off a school.
        overlay.hoveredSchool = Stream.concat(inside.stream(), selected.stream()).filter(r -> r.shape().intersects(mouseBound))
                .map(SchoolShape::getSchool).findFirst().orElse(null);
        return overlay.hoveredSchool != null;
    }
}
