/*
 * Keeps the largest sample added since the last reset.
 */
package no.torteno.promus.phantom;

final class MaxAggregator implements Aggregator {
    private float max = Float.NEGATIVE_INFINITY;
    private boolean found = false;
    @Override
    public void reset() {
        max = Float.NEGATIVE_INFINITY;
        found = false;
    }

    @Override
    public void add(float value) {
        // The comparison is strict, so a NaN or negative-infinity input never wins: it neither
        // changes max nor sets found, and hasValue stays false if only such values arrive.
        if (value > max) {
            max = value;
            found = true;
        }
    }

    @Override
    public float result() {
        return max;
    }

    @Override
    public boolean hasValue() {
        return found;
    }
}
