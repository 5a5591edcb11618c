/*
 * Maps positions between two non-omni pings through shared local Cartesian coordinates. The source
 * PolarGrid turns a polar point or cell centre into a point, and the target PolarGrid turns it
 * back.
 */
package no.torteno.beam.transform;

import java.awt.geom.Point2D;
import java.util.function.Function;

import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.sonar.data.PolarPoint;

import org.jspecify.annotations.Nullable;

/**
 * Transform between non-omni pings through local Cartesian coordinates.
 *
 */
public final class CartesianTransform extends Transform {

    private final PolarGrid fromPing;
    private final PolarGrid toPing;

    /**
     * Creates source and target polar grids.
     *
     * @param from source ping
     * @param to target ping
     */
    public CartesianTransform(Ping from, Ping to) {
        this.fromPing = new PolarGrid(from);
        this.toPing = new PolarGrid(to);
    }

    @Override
    public PolarPoint transformPolar(PolarPoint pos) {
        Point2D point = fromPing.toPoint(pos);
        return toPing.toPolar(point);
    }

    @Override
    public @Nullable Cell transformCell(Cell cell) {
        // Returns null when the source cell's centre falls outside the target grid's ranges or
        // sectors.
        Point2D point = fromPing.cellCenter(cell);
        return toPing.toCell(point);
    }

    @Override
    public Function<Cell, @Nullable Cell> cellMapping(int sector, int minRange, int maxRange) {
        // The sector and range bounds are ignored; each cell goes through transformCell.
        return this::transformCell;
    }
}
