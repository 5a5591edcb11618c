package no.torteno.profos.data;

import no.torteno.beam.preprocessing.PreprocessedBeams;
import no.torteno.tools.LateInit;

/**
 * Ping grid with lazy owner.
 */
public final class PingGrid {

    /**
     * Negative infinity.
     */
    public static final float NEGATIVE_INFINITY = Float.NEGATIVE_INFINITY;

    /**
     * Distance per sample index.
     */
    private final float resolution;

    /**
     * Grid containing echo data.
     */
    private final FloatGrid grid;

    /**
     * Preprocessed beams this grid belongs to, set once.
     */
    private final LateInit<PreprocessedBeams> owner = new LateInit<>();

    public PingGrid(float[][] data, float resolution) {
        this.resolution = resolution;
        this.grid = new FloatGrid(data);
    }

    public PreprocessedBeams getOwner() {
        return owner.get();
    }

    /**
     * Package-private; the Ping constructor sets it once.
     */
    void setOwner(PreprocessedBeams owner) {
        this.owner.init(owner);
    }

    public int getRowCount() {
        // Rows here are range samples, which are the columns of the FloatGrid. The two counts are
        // deliberately swapped.
        return grid.getColumnCount();
    }

    public int getColumnCount() {
        return grid.getRowCount();
    }

    public float getResolution() {
        return resolution;
    }

    /**
     * Converts the given index to a corrected distance.
     *
     * @param index index value, from the receiver beam
     * @return corrected distance
     */
    public float indexToDistance(int index) {
        // Example: index 100 at 0.5 m per sample gives 50 m.
        return index * resolution;
    }

    /**
     * Converts the given corrected distance to an index.
     *
     * @param distance corrected distance
     * @return index value
     */
    public float distanceToIndex(float distance) {
        // Returns a fractional index without rounding.
        return distance / resolution;
    }

    @Override
    public String toString() {
        return getColumnCount() + "x" + getRowCount();
    }

    public FloatGrid getValues() {
        // Returns the owner's processed values, so the owner must already be set by a Ping.
        // getGrid returns the raw data instead.
        return owner.get().process();
    }

    public FloatGrid getGrid() {
        return grid;
    }

}
