/*
 * Accepts a sample only when its Sv lies within a range given in log Sv. The bounds are converted
 * once at construction, so each test costs two float comparisons. Conversion back to log Sv
 * happens only when a message is logged.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class SvFilter implements PointFilter {

    private final FloatRange range;
    /**
     * Despite its name, this holds the converted bounds. The range field keeps the original log Sv
     * values for use in messages.
     */
    private final FloatRange logSvRange;

    public SvFilter(FloatRange range) {
        this.range = range;
        // Limits converted to linear Sv, so raw samples can be compared directly
        this.logSvRange = FloatRange.of(PowerData.logSvToSv(range.min()), PowerData.logSvToSv(range.max()));
    }

    @Override
    public boolean canGoTo(Ping ping, PowerData powerData, ChannelSample pt, @Nullable RejectionLog rejectionLog) {
        float sv = powerData.getSv()[pt.sampleIndex()];
        if (sv < logSvRange.min()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Sv is too small: " + PowerData.svToLogSv(sv) + ". Required minimum: " + range.min());
            }
            return false;
        }
        if (sv > logSvRange.max()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Sv is too large: " + PowerData.svToLogSv(sv) + ". Required maximum: " + range.max());
            }
            return false;
        }
        return true;
    }

}
