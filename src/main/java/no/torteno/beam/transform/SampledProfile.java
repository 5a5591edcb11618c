package no.torteno.beam.transform;

/**
 * Median background level sampled at consecutive range bins.
 *
 * @param start first sampled range bin
 * @param values sampled level for {@code start} onward
 */
public record SampledProfile(int start, float[] values) {

    public int end() {
        return start + values.length;
    }

    /**
     * The values must not be empty: Math.clamp throws IllegalArgumentException when end() - 1 <
     * start.
     */
    public int clampIndex(int rangeIndex) {
        return Math.clamp(rangeIndex, start, end() - 1);
    }

    /**
     * Not clamped; a bin outside start to end() - 1 throws ArrayIndexOutOfBoundsException.
     */
    public float valueAt(int rangeIndex) {
        return values[rangeIndex - start];
    }

    /** The level at a range bin; that of the nearest sampled bin outside them. */
    public float getValueAt(int rangeIndex) {
        return valueAt(clampIndex(rangeIndex));
    }
}
