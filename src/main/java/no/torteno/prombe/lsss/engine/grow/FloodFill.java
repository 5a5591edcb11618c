/*
 * Grows a connected region of samples outward from seed samples, across neighbouring samples,
 * beams and pings, and records the result in per-ping beam masks. Seeds enter through add, which
 * queues them per ping in a map sorted by ping index. finish then repeatedly takes the lowest
 * ping, drains its queue in expand, and removes it. Expansion can add samples to the previous and
 * next pings' queues, so the fill moves back and forth along the pings until no queue remains. A
 * sample's mask state passes from unseen to pending, then to inside or outside, and only unseen
 * samples are queued. A cancelled AsyncHandle ends the fill with an empty result.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.FullBeamMask;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.PingMasks;
import no.torteno.prombe.lsss.engine.school.filter.PingFilter;
import no.torteno.prombe.lsss.engine.school.filter.PointFilter;
import no.torteno.tools.concurrent.AsyncHandle;

public final class FloodFill {

    private final DataFileSet set;
    private final PingFilter pingFilter;
    private final PointFilter pointFilter;
    /**
     * Number of beams taken from the steering configuration, or 0 when that item is missing, in
     * which case add accepts no seed.
     */
    private final int channelCount;

    /**
     * Per-ping work queues, ordered by ping index so that firstEntry always yields the lowest ping
     * that still has work.
     */
    private final NavigableMap<PingIndex, Queue<ChannelSample>> pending = new TreeMap<>();
    private final PingMasks masks = new PingMasks();

    public FloodFill(DataFileSet set, PingFilter pingFilter, PointFilter pointFilter) {
        this.set = set;
        this.pingFilter = pingFilter;
        this.pointFilter = pointFilter;

        SteeringPingItem angles = set.getConfigurationItem(SteeringPingItem.class);
        // With channelCount 0 the beam-count check in add fails for every seed, because a
        // ChannelSample channel is at least 1.
        channelCount = angles != null ? angles.getBeamCount() : 0;
    }

    /**
     * Simple convenience chaining method. cannot fail. If seed not valid (ex
     * already marked) then this does nothing.
     */
    public FloodFill add(PingIndex pingIndex, ChannelSample seed) {
        // The seed's channel is at least 1 by construction, so only the upper bound and the ping
        // filter need checking here.
        if (pingFilter.canGoTo(pingIndex, null) && seed.channel() <= channelCount) {
            Ping ping = set.getPing(pingIndex);
            Queue<ChannelSample> pendingQueue = pending.computeIfAbsent(pingIndex, key -> new ArrayDeque<>());
            BeamMaskSet beamMasks = masks.getOrCreateMask(ping);
            enqueue(pendingQueue, beamMasks, seed);
        }
        return this;
    }

    public Optional<PingMasks> finish(AsyncHandle handle) {
        while (!pending.isEmpty()) {
            if (handle.isCancelled()) {
                return Optional.empty();
            }

            // Expanding ping N may create a queue for ping N-1, which becomes the first entry
            // again. The loop therefore revisits earlier pings before moving on.
            Map.Entry<PingIndex, Queue<ChannelSample>> first = pending.firstEntry();
            PingIndex currentIndex = first.getKey();
            Queue<ChannelSample> queue = first.getValue();

            if (!queue.isEmpty()) {
                expand(currentIndex, queue);
            }

            // expand drains the queue completely, so the entry is removed. A later expansion of a
            // neighbour can create a fresh queue for this ping through computeIfAbsent.
            pending.remove(currentIndex);
        }

        masks.resetMasks();
        masks.removeEmptyMasks();
        // Empty result when no mask is left after removeEmptyMasks.
        if (masks.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(masks);
    }

    private void expand(PingIndex currentIndex, Queue<ChannelSample> pending) {
        Ping ping = set.getPing(currentIndex);
        BeamMaskSet beamMasks = masks.getOrCreateMask(ping);

        PingIndex previousIndex = set.previousOrNull(currentIndex);
        // The previous ping is only used when the ping filter allows it. Otherwise samples never
        // spread backwards from this ping.
        Ping previousPing = previousIndex != null && pingFilter.canGoTo(previousIndex, null) ? set.getPing(previousIndex) : null;
        Queue<ChannelSample> previousPending = previousPing != null ? this.pending.computeIfAbsent(previousIndex, key -> new ArrayDeque<>()) : null;
        BeamMaskSet previousBeamMasks = previousPing != null ? masks.getOrCreateMask(previousPing) : null;

        PingIndex nextIndex = set.nextOrNull(currentIndex);
        // No next ping is used when there is none, when it equals the end of the data set's total
        // range, or when the ping filter rejects it.
        Ping nextPing = nextIndex == null
                || nextIndex.equals(set.getTotalRange().end()) || !pingFilter.canGoTo(nextIndex, null) ? null : set.getPing(nextIndex);
        Queue<ChannelSample> nextPending = nextPing != null ? this.pending.computeIfAbsent(nextPing.getPingIndex(), key -> new ArrayDeque<>()) : null;
        BeamMaskSet nextBeamMasks = nextPing != null ? masks.getOrCreateMask(nextPing) : null;

        while (!pending.isEmpty()) {

            ChannelSample start = pending.remove();

            int beam = start.channel();
            PowerData channel = ping.getPowerData(beam);
            assert channel != null;
            int sampleIndex = start.sampleIndex();

            FullBeamMask fullMask = beamMasks.requireMask(beam).getFullBeamMask();
            // A rejected sample is marked outside and not expanded. Because it is no longer
            // unseen, later neighbours will not queue it again.
            if (!pointFilter.canGoTo(ping, channel, start, null)) {
                fullMask.setOutside(sampleIndex);
                continue;
            }
            fullMask.setInside(sampleIndex);

            // samples with same beam
            if (sampleIndex > 0) {
                enqueue(pending, fullMask, new ChannelSample(beam, sampleIndex - 1));
            }
            // Neighbours along the beam are kept within 0 to fullMask.size() - 1.
            if (sampleIndex < fullMask.size() - 1) {
                enqueue(pending, fullMask, new ChannelSample(beam, sampleIndex + 1));
            }

            // same sampleIndex but different beams
            if (beam > 1) {
                // Changing beam goes through the BeamMaskSet overload, which checks the index
                // against that beam's own mask size before queueing.
                enqueue(pending, beamMasks, new ChannelSample(beam - 1, sampleIndex));
            }

            // Beams are 1 based, so valid neighbours run from 1 to channelCount.
            if (beam < channelCount) {
                enqueue(pending, beamMasks, new ChannelSample(beam + 1, sampleIndex));
            }

            // exactly same sampleIndex but different ping. Beware that pings are not identical
            if (previousBeamMasks != null) {
                // The same channel and index are reused on the neighbour ping. Its beam may hold
                // fewer samples: index 900 against a mask of size 800 is dropped by the size check
                // in enqueue.
                enqueue(previousPending, previousBeamMasks, start);
            }

            if (nextBeamMasks != null) {
                enqueue(nextPending, nextBeamMasks, start);
            }
        }
    }

    /**
     * Looks up the channel's mask and ignores samples beyond its end before applying the unseen
     * check.
     */
    private static void enqueue(Queue<ChannelSample> pending, BeamMaskSet masks, ChannelSample sample) {

        FullBeamMask fullMask = masks.requireMask(sample.channel()).getFullBeamMask();

        if (sample.sampleIndex() < fullMask.size()) {
            enqueue(pending, fullMask, sample);
        }
    }

    private static void enqueue(Queue<ChannelSample> pending, FullBeamMask mask, ChannelSample sample) {

        int sampleIndex = sample.sampleIndex();

        // Marking the sample pending at the moment it is queued stops other neighbours from
        // queueing it a second time.
        if (mask.isUnseen(sampleIndex)) {
            mask.setPending(sampleIndex);
            pending.add(sample);
        }
    }
}
