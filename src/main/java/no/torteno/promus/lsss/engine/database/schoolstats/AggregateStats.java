package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.HashMap;
import java.util.Map;

/**
 * The running, ping-averaged statistics for one cube-bin: a sum of weighted values scaled down to a
 * mean, together with the ping count, sample count and horizontal spread backing that mean.
 */
final class AggregateStats {
    final Map<Integer,Double> valuesByBin = new HashMap<>();
    int sampleCount;
    double sumValue;
    int pingNumber;
    double sumDistance;
    private double scale;
    private double totalMean;
    private int pings;

    /** Returns the number of samples accumulated in this bin. */
    int getSampleCount() {
        return sampleCount;
    }

    /** Returns the mean value across the accumulated samples, or zero when empty. */
    double getMeanValue() {
        return sampleCount == 0 ? 0 : sumValue /sampleCount;
    }

    /** Returns the number of pings contributing to this bin. */
    int getPingCount() {
        return pings;
    }

    /** Returns the average per-ping total contribution to the bin. */
    double getMeanTotal() {
        // With no accumulated pings this is 0/0 in double arithmetic, which yields NaN.
        return totalMean/pings;
    }

    /** Returns the per-target values, each divided by the scale. */
    Map<Integer, Double> getNormalizedValues() {
        Map<Integer, Double> normalized = new HashMap<>();
        for (Map.Entry<Integer, Double> intervalValuesEntry : valuesByBin.entrySet()) {
            // Relies on setScale having been called; with the default scale of 0 each quotient is
            // infinite or NaN.
            normalized.put(intervalValuesEntry.getKey(), intervalValuesEntry.getValue()/ scale);
        }
        return normalized;
    }

    /** Sets the divisor applied when normalizing values at output time. */
    void setScale(double scale){
        this.scale = scale;
    }

    /** Accumulate a finished {@link PingSample} into this bin, applying the linear weight. */
    void accumulate(PingSample sample, double weight) {
        for (var entry : sample.valuesByBin.entrySet()) {
            Double v = valuesByBin.get(entry.getKey());
            if (v==null) {
                v = 0d;
            }
            // Each target value is divided by the sample's ping index before weighting; for
            // example, value 6.0 at ping index 3 with weight 0.5 adds 1.0.
            valuesByBin.put(entry.getKey(), v+ weight *(entry.getValue()/sample.pingIndex));
        }
        // Each ping adds its own mean once, whatever its sample count, so getMeanTotal is a mean
        // of per-ping means.
        totalMean += sample.getMeanValue();
        this.pings++;

        // Counts, ping indices, distances and raw sums are added unweighted.
        sampleCount += sample.count;
        pingNumber += sample.pingIndex;
        sumDistance += sample.distance;
        sumValue += sample.sumValue;
    }

}
