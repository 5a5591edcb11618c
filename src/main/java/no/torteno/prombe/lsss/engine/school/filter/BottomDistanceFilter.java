/*
 * Accepts a sample only when its distance above the shallowest bottom range of its ping lies
 * within an inclusive range. The bottom value for each ping is computed once and cached by ping
 * index, so later samples from that ping reuse it. Pings with no usable bottom data pass every
 * sample.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class BottomDistanceFilter implements PointFilter {

    /**
     * Holds the shallowest nonzero bottom range per ping. An empty Optional records that a ping
     * has none, so it is not recomputed. Entries are never removed.
     */
    private final Map<PingIndex, Optional<Float>> bottomDistances = new HashMap<>();
    private final FloatRange range;

    public BottomDistanceFilter(FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean canGoTo(Ping ping, PowerData data, ChannelSample pt, @Nullable RejectionLog rejectionLog) {
        Optional<Float> maybeBottomDist = bottomDistances.computeIfAbsent(ping.getPingIndex(), i -> minBottomRange(ping));
        if (maybeBottomDist.isEmpty()) {
            return true;
        }
        float dataRange = data.getSampleRange(pt.sampleIndex());
        float bottomDist = maybeBottomDist.get();
        // Positive when the sample lies above the bottom: a bottom of 50 and a sample range of 42
        // give 8, which is then tested against both bounds.
        float dist = bottomDist - dataRange;
        if (dist < range.min()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Distance to min bottom range is too small: " + dist + ". Required minimum: " + range.min());
            }
            return false;
        }
        if (dist > range.max()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Distance to min bottom range is too large: " + dist + ". Required maximum: " + range.max());
            }
            return false;
        }
        return true;
    }

    public static Optional<Float> minBottomRange(Ping ping) {
        @Nullable BottomRangesSubDatagram bottomRangeGram = ping.getPingItem(BottomRangesSubDatagram.class);
        if (bottomRangeGram == null) {
            return Optional.empty();
        }
        // Zero ranges are skipped. If every range is zero, or there are none, the infinite start
        // value remains and an empty result is returned.
        float minRange = Float.POSITIVE_INFINITY;
        for (float range : bottomRangeGram.getChannelRanges()) {
            if (range != 0f) {
                minRange = Math.min(minRange, range);
            }
        }
        return minRange == Float.POSITIVE_INFINITY ? Optional.empty() : Optional.of(minRange);
    }

}
