/*
 * Transform that returns every point, cell and mapped cell unchanged; Transform.create returns one
 * when source and target are the same ping.
 */
package no.torteno.beam.transform;

import java.util.function.Function;

import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.sonar.data.PolarPoint;

/**
 * Identity transform used to map pings onto themselves.
 *
 */
final class IdentityTransform extends Transform {

    IdentityTransform() {
    }

    @Override
    public PolarPoint transformPolar(PolarPoint point) {
        return point;
    }

    @Override
    public Cell transformCell(Cell cell) {
        return cell;
    }

    @Override
    public Function<Cell, Cell> cellMapping(int sector, int startRange, int endRange) {
        return Function.identity();
    }
}
