/*
 * Gathers the Sv samples of successive pings that lie within one depth range and summarizes them
 * after svToLogSv conversion.
 */
package no.privenix.depthreport;

import java.util.Optional;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.range.FloatRange;

final class DepthRangeBucket
{
    final FloatRange range;
    private final RangeStatsAccumulator stats = new RangeStatsAccumulator();

    DepthRangeBucket(FloatRange range)
    {
        this.range = range;
    }

    void accumulate(PowerData powerData, float yStart, float yEnd)
    {
        float[] sampleSv = powerData.getSv();
        // Each bound is clipped to both the caller's window and this range; the end index is
        // exclusive, so an empty overlap adds nothing.
        int iStart = powerData.depthToClampedSampleIndex(Math.max(yStart, range.min()));
        int iEnd = powerData.depthToClampedSampleIndex(Math.min(yEnd, range.max()));
        for (int i = iStart; i < iEnd; i++)
        {
            float v = sampleSv[i];
            stats.add(v);
        }
    }

    Optional<MinMaxMean> summarize(float meanThreshold)
    {
        // Statistics are taken on raw Sv values; a null returned from map turns a mean below the
        // threshold into an empty result.
        return stats.summarize()
                .map(s -> s.map(PowerData::svToLogSv))
                .map(s -> s.mean() >= meanThreshold ? s : null);
    }
}
