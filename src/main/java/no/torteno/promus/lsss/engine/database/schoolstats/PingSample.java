package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.HashMap;
import java.util.Map;

/**
 * Running weighted aggregation of the bin values contributed by one ping: per-target sums,
 * a weighted total, the sample count and value sum, and the ping's index and horizontal distance.
 */
final class PingSample {
    final Map<Integer,Double> valuesByBin = new HashMap<>();
    final int pingIndex;
    final double distance;
    int count;
    double sumValue;
    double weightedTotal;

    PingSample(int pingIndex, double distance) {
        this.pingIndex = pingIndex;
        this.distance = distance;
    }

    /** Returns the mean weighted total per sample, or zero when empty. */
    double getMeanValue() {
        // Because weightedTotal is built from percentages, this is the mean weight percentage per
        // contribution.
        return count == 0 ? 0 : weightedTotal / count;
    }

    /** Adds a contribution to the given target bin and increments the sample count and value sum. */
    void addValue(int targetBin, double value, float rawValue) {
        // Repeated contributions to the same target bin are summed.
        valuesByBin.merge(targetBin, value, Double::sum);
        // The count rises on every call, so one value spread over three targets counts three
        // times.
        count++;
        sumValue += rawValue;
    }
}
