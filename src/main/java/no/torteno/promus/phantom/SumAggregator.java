/*
 * Averages the samples added since the last reset, accumulating in double.
 */
package no.torteno.promus.phantom;

final class SumAggregator implements Aggregator {
    private double sum;
    private long count;

    @Override
    public void reset() {
        sum = 0;
        count = 0;
    }

    @Override
    public void add(float value) {
        sum += value;
        count++;
    }

    @Override
    public float result() {
        // Divides by count, so calling this with nothing added gives NaN; check hasValue first.
        return (float) (sum / count);
    }

    @Override
    public boolean hasValue() {
        return count > 0;
    }
}
