/*
 * Rejects samples whose range is at or below a fixed minimum, so points close to the transducer
 * never pass; a reason is logged when a log is given.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;

import org.jspecify.annotations.Nullable;

public final class BlindZoneFilter implements PointFilter {

    private final float minRange;

    public BlindZoneFilter(float minRange) {
        this.minRange = minRange;
    }

    @Override
    public boolean canGoTo(Ping ping, PowerData power, ChannelSample pt, @Nullable RejectionLog rejectionLog) {
        // The comparison is strict, so a sample lying exactly at minRange is rejected.
        if (power.getSampleRange(pt.sampleIndex()) > minRange) {
            return true;
        } else {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Point is in blind zone");
            }
            return false;
        }
    }

}
