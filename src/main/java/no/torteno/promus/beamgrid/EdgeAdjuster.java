/*
 * Holds an edge position and applies it to a grid by type: either it moves the origin while
 * keeping the far edge, or it moves only the far edge.
 */
package no.torteno.promus.beamgrid;

import java.awt.geom.Point2D;

final class EdgeAdjuster {
    private float value;
    private final AdjusterType type;

    EdgeAdjuster(float value, AdjusterType type) {
        this.value = value;
        this.type = type;
    }

    final float getValue() {
        return value;
    }

    private void setValue(float value) {
        this.value = value;
    }

    private void applyTo(Grid grid) {
        switch (type) {
            case MIN_ADJUSTER -> {
                // The far edge is taken before the origin moves, so the width can be rebuilt to
                // keep it fixed. For example, origin 10 and 20 columns of 0.5 give 20, and value
                // 12 then gives width 8.
                final float maxX = (float) grid.getOrigin().getX() + grid.getColumns() * grid.getCellWidth();
                grid.setOrigin(new Point2D.Float(value, (float) grid.getOrigin().getY()));
                grid.setWidth(maxX - (float) grid.getOrigin().getX());
            }
            case MAX_ADJUSTER -> {
                grid.setWidth(value - (float) grid.getOrigin().getX());
            }
        }
    }
}
