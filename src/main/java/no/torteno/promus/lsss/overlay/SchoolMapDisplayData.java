/*
 * Paints school candidate markers on the map as rotated ellipses and doubles as the hit tester for
 * hovering. transformedDraw draws every ordinary group in green, then the selected and the hovered
 * candidate in red on top. intersects finds the group under a rectangle and stores it on the
 * overlay through setSelected; SchoolMapOverlay.mousePressed later acts on it.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay.TransformedDisplayData;
import no.torteno.promus.lsss.engine.candidates.SchoolCandidate;

import org.jspecify.annotations.Nullable;

final class SchoolMapDisplayData extends TransformedDisplayData {
    final SchoolMapOverlay overlay;
    private final List<SchoolGroup> groups;

    SchoolMapDisplayData(SchoolMapOverlay mapOverlay, List<SchoolGroup> groups) {
        super(mapOverlay);
        overlay = mapOverlay;
        this.groups = groups;
    }

    @Override
    protected void transformedDraw(Graphics2D g2d) {
        // Saved once so each marker can be drawn in its own translated and rotated frame and then
        // reset.
        var oldTransform = g2d.getTransform();
        var selected = overlay.selectionState.getSelectedCandidate();
        var marked = overlay.selectedGroup;

        // Prioritize to draw the schools in this order
        SchoolGroup selectedGroup = null;
        SchoolGroup markedGroup = null;

        g2d.setColor(SchoolMapOverlay.greenColor);
        for (var group : groups) {
            // Matching is by reference. A group equal to selected is held back even if it is also
            // marked, so it is drawn only once. The held groups are drawn after the loop so red
            // lies above green, with the marked group last.
            if (group.entry() == selected) {
                selectedGroup = group;
            } else if (group.entry() == marked) {
                markedGroup = group;
            } else {
                drawGroup(g2d, oldTransform, group);
            }
        }
        g2d.setColor(SchoolMapOverlay.redColor);
        if (selectedGroup != null) {
            drawGroup(g2d, oldTransform, selectedGroup);
        }
        if (markedGroup != null) {
            drawGroup(g2d, oldTransform, markedGroup);
        }
    }

    private static void drawGroup(Graphics2D g2d, AffineTransform oldTransform, SchoolGroup group) {
        for (var placement : group.points()) {
            g2d.translate(placement.x(), placement.y());
            g2d.rotate(placement.angle());

            // The oval spans minus to plus the radii around the marker center, after the radii are
            // cast to int.
            g2d.fillOval(
                -(int) placement.width(),
                -(int) placement.height(),
                ((int) (2 * placement.width())),
                ((int) (2 * placement.height())));
            // Restoring the saved transform after each marker keeps translations and rotations
            // from adding up across markers.
            g2d.setTransform(oldTransform);
        }
    }

    @Override
    public boolean intersects(Rectangle2D rectangle2D) {
        // Hit testing has a side effect: the candidate found, or null, becomes the overlay's
        // hovered group.
        var group = findGroupAt(rectangle2D);
        overlay.setSelected(group);
        return group != null;
    }

    private @Nullable SchoolCandidate findGroupAt(Rectangle2D location) {
        for (var group : groups) {
            for (var point : group.points()) {
                // Only marker centers are tested, not the whole ellipse; the first group with a
                // center inside the rectangle wins.
                if (location.contains(point.x(), point.y())) {
                    return group.entry();
                }
            }
        }
        return null;
    }
}
