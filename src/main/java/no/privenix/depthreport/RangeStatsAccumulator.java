/*
 * Tracks running min, max and mean of the floats added; summarize returns empty until at least one
 * value is added.
 */
package no.privenix.depthreport;

import java.util.Optional;

import no.torteno.tools.math.Mean;

final class RangeStatsAccumulator
{
    /**
     * Infinite starting values let the first added value become both min and max.
     */
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;
    private final Mean mean = new Mean();

    void add(float v)
    {
        if (v < min)
        {
            min = v;
        }
        if (v > max)
        {
            max = v;
        }
        mean.update(v);
    }

    Optional<MinMaxMean> summarize()
    {
        if (mean.getCount() == 0L)
        {
            return Optional.empty();
        }
        else
        {
            return Optional.of(new MinMaxMean(min, max, (float)mean.getMean()));
        }
    }
}
