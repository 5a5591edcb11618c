/*
 * Accepts a sample only when its range, taken from the power data, lies within an inclusive range.
 * The log records which bound failed.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class SampleRangeFilter implements PointFilter {

    private final FloatRange range;

    public SampleRangeFilter(FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean canGoTo(Ping ping, PowerData powerData, ChannelSample pt, @Nullable RejectionLog rejectionLog) {
        float dataRange = powerData.getSampleRange(pt.sampleIndex());
        // Both bounds are inclusive: with a range of 5 to 100, samples at 5 or 100 pass and one at
        // 4.9 fails. A NaN range fails neither comparison, so it passes.
        if (dataRange < range.min()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Range is too small: " + dataRange + ". Required minimum: " + range.min());
            }
            return false;
        }
        if (dataRange > range.max()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Range is too large: " + dataRange + ". Required maximum: " + range.max());
            }
            return false;
        }
        return true;
    }

}
