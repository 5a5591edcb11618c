/*
 * Creates per-ping channel masks for the spatial view from up to three sources: beam masks stored
 * with samples, a range limit near the transducer and the detected bottom. The samples whose ping
 * ranges overlap the requested ping numbers are found once, in the constructor. For one ping,
 * createMask then builds a list of masks that report sample ranges per channel to a listener. With
 * combineMasks, the masked ranges are subtracted from the full channel and the remaining ranges
 * are reported; otherwise each mask's ranges are passed on in turn and may overlap.
 */
package no.torteno.prombe.lsss.view.spatial;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.lsss.engine.EngineContext;
import no.torteno.prombe.lsss.engine.export.PingMaskSet;
import no.torteno.prombe.lsss.engine.export.PingSample;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.RangeSet;

/**
 * Builds per-ping channel masks from the beam masks of samples, a range limit and the bottom.
 */
final class PingMaskProvider implements MaskFactory {

    private final EngineContext engine;

    private final boolean maskBeams;
    private final boolean maskRangeLimit;
    private final boolean maskBottom;
    private final boolean combineMasks;

    private final List<PingSample> intersectingPings;

    PingMaskProvider(EngineContext engine, boolean maskBeams, boolean maskRangeLimit, boolean maskBottom,
                     boolean combineMasks, long startPingNumber, long endPingNumber) {
        this.engine = engine;
        this.maskBeams = maskBeams;
        this.maskRangeLimit = maskRangeLimit;
        this.maskBottom = maskBottom;
        this.combineMasks = combineMasks;

        // The list is fixed at construction, so samples added to the store later are not seen
        // here.
        this.intersectingPings = findIntersectingPings(startPingNumber, endPingNumber);
    }

    private List<PingSample> findIntersectingPings(long startPingNumber, long endPingNumber) {
        PingIndex startIndex = engine.getDataSource().getDataFileSet()
                .getPingIndexOrNull(startPingNumber);
        PingIndex endIndex = engine.getDataSource().getDataFileSet()
                .getPingIndexOrNull(endPingNumber + 1);
        // The end is looked up one past endPingNumber; if either ping number is unknown to the
        // data file set, no samples match and beam masking yields nothing.
        if (startIndex == null || endIndex == null) {
            return List.of();
        }
        PingRange surveyPingRange = PingRange.of(startIndex, endIndex);
        return engine.getSampleStore().getSamples().stream()
                .filter(sample -> sample.getPingRange().intersects(surveyPingRange))
                .toList();
    }

    @Override
    public ChannelMask createMask(Ping ping) {
        List<ChannelMask> masks = new ArrayList<>();
        if (maskBeams) {
            // Mask sets are looked up once per createMask call, by this ping's index; samples
            // without an entry for the ping contribute nothing.
            List<PingMaskSet> maskSets = intersectingPings.stream()
                    .map(sample -> sample.getMaskData().getMasksByPing().get(ping.getPingIndex()))
                    .filter(Objects::nonNull) // If null beams are not masked
                    .toList();
            masks.add((data, listener) -> maskSets.forEach(maskSet -> {
                BeamMask beamMask = maskSet.getMask(data.getChannel());
                if (beamMask != null) {
                    // The compact mask is a flat array of pairs read two at a time as min and max,
                    // so {0, 5, 20, 30} reports 0..5 and 20..30.
                    int[] ranges = beamMask.getCompactBeamMask().getIndexes();
                    int i = 0;
                    while (i < ranges.length) {
                        int min = ranges[i++];
                        int max = ranges[i++];
                        listener.maskedRange(min, max);
                    }
                }
            }));
        }
        if (maskRangeLimit) {
            // The limit is read when the mask is created, so later edits affect only masks created
            // afterwards.
            float range = engine.getMaskSettings().rangeLimit.getFloatValue();
            // Masks from sample 0 up to the rounded-up sample index of the limit, clamped to the
            // channel: index 12.3 becomes 13, and a limit beyond the channel masks the whole
            // channel.
            masks.add((data, listener) -> listener.maskedRange(0,
                    Math.clamp((int)Math.ceil(data.rangeToSampleIndexAsFloat(range)), 0, data.getCount())));
        }
        if (maskBottom) {
            // Pings without bottom ranges get no bottom mask.
            BottomRangesSubDatagram ranges = ping.getPingItem(BottomRangesSubDatagram.class);
            if (ranges != null) {
                masks.add((data, listener) -> {
                    // Channels are numbered from 1, hence the offset into the range array; a range
                    // of zero or less masks nothing. Otherwise the mask runs from the rounded-down
                    // bottom index to the end of the channel.
                    float r = ranges.getChannelRanges()[data.getChannel() - 1];
                    if (r > 0) {
                        listener.maskedRange(
                                Math.clamp((int)Math.floor(data.rangeToSampleIndexAsFloat(r)),
                                        0, data.getCount()),
                                data.getCount());
                    }
                });
            }
        }


        if (combineMasks) {
            return (data, listener) -> {
                RangeSet valid = new ArrayRangeSet();
                valid.add(0, data.getCount());
                // Each mask removes its ranges from the full span 0..count, so valid ends up
                // holding what no mask touched; those ranges, not the masked ones, go to the
                // listener.
                masks.forEach(mask -> mask.forEachMaskedRange(data, valid::remove));
                valid.forEach(listener::maskedRange);
            };
        } else {
            return (data, listener) -> masks.forEach(mask -> mask.forEachMaskedRange(data, listener));
        }
    }

}
