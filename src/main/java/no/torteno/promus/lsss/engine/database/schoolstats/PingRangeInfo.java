package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.Map;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;

/**
 * Result of summarizing one detected ping range: its per-cube averaged statistics together with
 * the range itself, its track length, duration and depth and fan-angle bounds.
 */
final class PingRangeInfo {
    private final Map<BinIndex, AggregateStats> bins;
    private final PingRange range;
    /** Travelled distance over the range, in survey distance units. */
    private final double distance;
    /** Range duration in units of 10 ms. */
    private final long durationUnits;
    private final float minDepth;
    private final float startAngle;
    private final float endAngle;
    private final float maxDepth;
    private final float depthRange;

    /**
     * Keeps the given bins map as is, so later changes by the caller show through getBins().
     */
    PingRangeInfo(Map<BinIndex, AggregateStats> bins, PingRange range, float minDepth, float startAngle, float endAngle, float maxDepth, float depthRange) {
        this.bins = bins;
        distance = PingMapping.DISTANCE.distance(range);
        // Both ends go through DatabaseTime.roundMillis before subtracting, and integer division
        // truncates: a span of 1235 ms gives 123.
        durationUnits = (DatabaseTime.roundMillis(range.end().getTimeInMillis())
                - DatabaseTime.roundMillis(range.begin().getTimeInMillis())) / 10L;
        this.range = range;
        this.minDepth = minDepth;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.maxDepth = maxDepth;
        this.depthRange = depthRange;
    }

    /** The per-cube averaged statistics of the range. */
    Map<BinIndex, AggregateStats> getBins() {
        return bins;
    }

    /** The summarized range. */
    PingRange getRange() {
        return range;
    }

    /** Travelled distance over the range, in survey distance units. */
    double getDistance() {
        return distance;
    }

    /** Range duration in units of 10 ms. */
    long getDuration() {
        return durationUnits;
    }

    float getMinDepth() {
        return minDepth;
    }

    /** Start of the fan angle range, in degrees. */
    float getStartAngle() {
        // Angles are held in radians and converted to degrees only when read.
        return (float) Math.toDegrees(startAngle);
    }

    /** End of the fan angle range, in degrees. */
    float getEndAngle() {
        return (float) Math.toDegrees(endAngle);
    }

    float getMaxDepth() {
        return maxDepth;
    }

    float getDepthRange() {
        return depthRange;
    }
}
