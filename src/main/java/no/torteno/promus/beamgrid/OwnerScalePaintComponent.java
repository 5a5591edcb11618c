/*
 * Paints the owning axis's scale across the grid's full extent, from its origin to origin plus
 * columns times cell width, on a white background. The painting is rotated a quarter turn for
 * vertical axes.
 */
package no.torteno.promus.beamgrid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.JComponent;

class OwnerScalePaintComponent extends JComponent {
    final DepthRangeAxis owner;

    OwnerScalePaintComponent(DepthRangeAxis owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void paintComponent(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        // Rotation comes before the white fill here, so the clip rectangle is read in rotated
        // coordinates.
        if (!owner.horizontal) {
            g2.rotate(-Math.PI / 2d, 0, 0);
        }
        super.paintComponent(g);
        // Don't paint background not visible.
        final Rectangle bounds = g.getClipBounds();
        // Saves the colour so the white fill does not change the colour used for the scale.
        final Color previousColor = g.getColor();
        g.setColor(Color.WHITE);
        g.fillRect(bounds.x, bounds.y, (int) bounds.getWidth(), (int) bounds.getHeight());
        // Restore previous color
        g.setColor(previousColor);
        // Grid extent along the axis; for example, 200 columns of 0.25 give 50, and origin 5 then
        // yields a scale from 5 to 55.
        final float stopValue = owner.grid.getColumns() * owner.grid.getCellWidth();
        owner.paintScale(g2, owner.grid.getOrigin().getX(), stopValue + owner.grid.getOrigin().getX());
        if (!owner.horizontal) {
            g2.rotate(Math.PI / 2d, 0, 0);
        }
    }
}
