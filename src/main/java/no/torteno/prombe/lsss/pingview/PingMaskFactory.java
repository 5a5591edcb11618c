/*
 * Builds, for a given ping, a callback that reports sample ranges to mask, combining up to three
 * sources: school beam masks, samples closer than the configured blind zone, and samples at or
 * below the detected bottom. The schools whose ping range overlaps the requested ping span are
 * looked up once, at construction. Each createMaskedRanges call then picks out that ping's masks
 * and returns a MaskedRangeIterable, which feeds begin and end sample indices to a consumer when
 * it runs. With invert set, it reports the complement of all these ranges within the ping's sample
 * count instead.
 */
package no.torteno.prombe.lsss.pingview;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.RangeSet;

final class PingMaskFactory implements PingMaskedRangeFactory {

    private final PrombeEngine engine;

    private final boolean maskBeams;

    private final boolean maskBelowRange;

    private final boolean maskBottom;

    private final boolean invert;

    private final List<School> pings;

    PingMaskFactory(PrombeEngine engine, boolean maskBeams, boolean maskBelowRange, boolean maskBottom, boolean invert, long pingFirst, long pingLast) {
        this.engine = engine;
        this.maskBeams = maskBeams;
        this.maskBelowRange = maskBelowRange;
        this.maskBottom = maskBottom;
        this.invert = invert;

        pings = findPings(pingFirst, pingLast);
    }

    private List<School> findPings(long pingFirst, long pingLast) {
        PingIndex firstIndex = engine.getPingData().getDataFileSet().getPingIndexOrNull(pingFirst);
        // If either ping number has no index, the school list is empty and beam masking adds
        // nothing.
        PingIndex lastIndex = engine.getPingData().getDataFileSet().getPingIndexOrNull(pingLast + 1);
        if (firstIndex == null || lastIndex == null) {
            return List.of();
        }

        PingRange range = PingRange.of(firstIndex, lastIndex);
        return engine.getTransducerRegistry().getSchools().stream()
                .filter(p -> p.getPingRange().intersects(range))
                .toList();
    }

    @Override
    public MaskedRangeIterable createMaskedRanges(Ping ping) {
        List<MaskedRangeIterable> masked = new ArrayList<>();

        if (maskBeams) {
            // Masks are keyed by ping index, and schools with no mask for this ping are dropped by
            // the nonNull filter.
            List<BeamMaskSet> beamMasks = pings.stream()
                    .map(p -> p.getMask().getMasks().get(ping.getPingIndex()))
                    .filter(Objects::nonNull)
                    .toList();
            masked.add((p, c) -> {
                beamMasks.forEach(b -> {
                    BeamMask mask = b.getMask(p.getChannel());
                    if (mask != null) {
                        // The array holds flat begin/end pairs read two at a time; for example,
                        // [3, 7, 12, 20] yields maskedRange(3, 7) and then maskedRange(12, 20).
                        int[] indexes = mask.getCompactBeamMask().getIndexes();
                        for (int i = 0; i < indexes.length; ) {
                            c.maskedRange(indexes[i++], indexes[i++]);
                        }
                    }
                });
            });
        }

        if (maskBelowRange) {
            float minRange = engine.getTransferConfig().blindZone.getFloatValue();
            // The blind-zone range becomes a sample index, rounded up and clamped to 0..count; for
            // example, an index of 4.2 masks samples 0 to 5.
            masked.add((p, c) -> c.maskedRange(0, Math.clamp((int) Math.ceil(p.rangeToSampleIndexAsFloat(minRange)), 0, p.getCount())));
        }

        if (maskBottom) {
            BottomRangesSubDatagram bottomRanges = ping.getPingItem(BottomRangesSubDatagram.class);
            if (bottomRanges != null) {
                masked.add((p, c) -> {
                    // Channels are numbered from 1, so channel 1 reads element 0. A range of zero
                    // or less masks nothing for that channel.
                    float range = bottomRanges.getChannelRanges()[p.getChannel() - 1];
                    if (range > 0) {
                        // Rounding down means the sample containing the bottom is masked as well,
                        // up to the ping's sample count.
                        c.maskedRange(Math.clamp((int) Math.floor(p.rangeToSampleIndexAsFloat(range)), 0, p.getCount()), p.getCount());
                    }
                });
            }
        }

        if (invert) {
            return (p, c) -> {
                // The set starts as the whole ping, 0 to count, and each masked range is removed
                // from it. Whatever remains is reported as masked.
                RangeSet<Integer> set = new ArrayRangeSet<>();
                set.add(0, p.getCount());
                masked.forEach(m -> m.forEachMaskedRange(p, set::remove));
                set.forEachBeginEnd(c::maskedRange);
            };
        } else {
            return (p, c) -> masked.forEach(m -> m.forEachMaskedRange(p, c));
        }
    }

}
