/*
 * Paints the owning axis's scale and adjusters over its selected range, rotated a quarter turn
 * when the axis is not horizontal.
 */
package no.torteno.promus.beamgrid;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.JComponent;

class OwnerGridPaintComponent extends JComponent {
    final DepthRangeAxis owner;

    OwnerGridPaintComponent(DepthRangeAxis owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void paintComponent(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;

        // Don't paint background not visible.
        final Rectangle bounds = g.getClipBounds();
        // Clearing happens before rotation, so the clip rectangle is used in unrotated
        // coordinates.
        g.clearRect(bounds.x, bounds.y, (int) bounds.getWidth(), (int) bounds.getHeight());

        if (!owner.horizontal) {
            g2.rotate(-Math.PI / 2d, 0, 0);
        }
        super.paintComponent(g);
        owner.paintScale(g2, owner.rangeStart, owner.rangeEnd);
        owner.paintAdjusters(g2, owner.rangeStart, owner.rangeEnd);
        if (!owner.horizontal) {
            // Undoes the rotation so anything painted later with this Graphics is unrotated.
            g2.rotate(Math.PI / 2d, 0, 0);
        }
    }
}
