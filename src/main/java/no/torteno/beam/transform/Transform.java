package no.torteno.beam.transform;

import java.util.function.Function;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.sonar.data.PolarPoint;

import org.jspecify.annotations.Nullable;

/**
 * Transform between the grids of two pings.
 *
 */
public abstract class Transform {

    /**
     * Package-private, so only classes of this package can subclass.
     */
    Transform() {
    }

    /**
     * Creates the transform between two pings.
     *
     * @param transducer transducer geometry
     * @param from source ping
     * @param to target ping
     */
    public static Transform create(ProfosTransducerParameters transducer, Ping from, Ping to) {
        // Reference comparison: a distinct but equal ping still gets a full transform.
        if (from == to) {
            return new IdentityTransform();
        }
        // Omni and non-omni pings cannot be mixed; that throws IllegalArgumentException.
        if (from.getId().isOmni() != to.getId().isOmni()) {
            throw new IllegalArgumentException("Different types");
        }
        // Omni pings use sector grids over a full turn; all others use the Cartesian transform.
        if (from.getId().isOmni()) {
            return new SectorTransform(transducer, from, to);
        }
        return new CartesianTransform(from, to);
    }

    /**
     * Transforms a source polar point to target polar coordinates.
     *
     * @param pos source polar point
     * @return polar point in target grid
     */
    public abstract PolarPoint transformPolar(PolarPoint pos);

    /**
     * Transforms a source ping cell to a cell of the target grid.
     *
     * @param cell source ping cell
     * @return cell in target grid, or {@code null}
     */
    public abstract @Nullable Cell transformCell(Cell cell);

    /**
     * Creates an optimized mapping for a source sector.
     *
     * @param sector source sector index
     * @param rangeStart first source ping range
     * @param rangeEnd exclusive last source ping range
     * @return optimized source cell mapping
     */
    public abstract Function<Cell, @Nullable Cell> cellMapping(int sector, int rangeStart, int rangeEnd);

}
