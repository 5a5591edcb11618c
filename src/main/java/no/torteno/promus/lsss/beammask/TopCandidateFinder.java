package no.torteno.promus.lsss.beammask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.criteria.GridCell;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.criteria.GrowCheck;
import no.torteno.promus.lsss.criteria.MatrixDepth;
import no.torteno.promus.lsss.criteria.NtDateKey;
import no.torteno.promus.lsss.criteria.SchoolGrower;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.promus.lsss.criteria.SingleFloodFill;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.range.IntRangeSet;

import org.jspecify.annotations.Nullable;

/**
 * Computes the top-N seed candidate cells for a single Ping.
 * <p>
 * For each candidate cell, runs a {@link SingleFloodFill} seeded at that cell and scores the
 * resulting school by {@link PingBeamMask#countMaskedBeams()}. Cells already covered by an earlier
 * candidate's school are skipped. Collects the top-N cells by rank descending.
 * <p>
 * {@link #findTopCandidates} checks {@link AsyncHandle#isCancelled()} before each candidate and
 * returns whatever it collected up to the cancellation point.
 */
public final class TopCandidateFinder {
    private final EngineContext engine;
    private final Ping ping;
    private final BeamGridPingItem pingConfig;
    private final TransducerPose transform;
    private final GrowthContext channels;
    private final GrowParameters limits;
    private final @Nullable GrowCheck exclusion;

    public TopCandidateFinder(EngineContext engine, Ping ping, BeamGridPingItem pingConfig,
                              GrowParameters limits, TransducerPose transform, @Nullable GrowCheck exclusion) {
        this.engine = engine;
        this.channels = engine.getSchoolStore();
        this.ping = ping;
        this.pingConfig = pingConfig;
        this.limits = limits;
        this.transform = transform;
        this.exclusion = exclusion;
    }

    /**
     * Run the flood-fill-collection loop. Returns up to {@code topN} cells with the highest
     * school rank. The caller decides whether to discard partial results if cancellation happened.
     *
     * @param async handle checked between candidates; on cancellation returns partial results
     * @param topN  maximum number of seed points to return
     * @return list of up to {@code topN} seed {@link GridCell}s, ordered best-rank first
     */
    public List<GridCell> findTopCandidates(AsyncHandle async, int topN) {
        List<GridCell> candidates = collectCandidates();
        GrowParameters growLimits = new GrowParameters(limits);
        PingIndex pingIndex = ping.getPingIndex();

        List<ScoredCandidate> scored = new ArrayList<>();
        Set<GridCell> alreadySeeded = new HashSet<>();
        // Candidates are tried in collection order. A cell covered by an earlier school is
        // skipped, so each school is scored only once. Cancellation is checked only here, so a
        // fill interrupted mid-drain is still scored.
        for (GridCell candidate : candidates) {
            if (async.isCancelled()) {
                break;
            }
            if (alreadySeeded.contains(candidate)) {
                continue;
            }
            // A fresh fill for each candidate keeps earlier schools out of this one's mask.
            SingleFloodFill flood = new SingleFloodFill(ping, growLimits, transform.computeWorldTransform(ping).toMatrix4(),
                    engine.getEchogramState().getFileData(), Optional.of(channels), Optional.empty());
            flood.start(async, pingIndex, candidate.row(), candidate.column(), candidate.layer());
            PingBeamMask state = flood.getGrid();

            List<GridCell> cells = new ArrayList<>();
            for (Map.Entry<Integer, BeamMask> bins : state.getNonEmptyMasks().entrySet()) {
                Integer layer = bins.getKey();
                int[] indices = bins.getValue().getCompactBeamMask().getIndexes();
                int i = 0;
                // getIndexes holds half-open [min, max) pairs, so its length is even. For example,
                // {3, 6} yields bins 3, 4 and 5.
                while (i < indices.length) {
                    int min = indices[i++];
                    int max = indices[i++];
                    for (int m = min; m < max; m++) {
                        cells.add(new GridCell(pingIndex,
                                pingConfig.rowOf(layer), pingConfig.columnOf(layer), m));
                    }
                }
            }

            // Cells are captured before erode/dilate. As a result, alreadySeeded holds the
            // undilated school, and cells added only by dilation can still be seeded.
            flood.dilateMask(state);
            // Score the first collected cell that the dilated mask still contains
            if (!state.isEmpty()) {
                for (GridCell cell : cells) {
                    if (state.peekBeamMaskAt(cell.column(), cell.row()).contains(cell.layer())) {
                        scored.add(new ScoredCandidate(cell, state.countMaskedBeams()));
                        break;
                    }
                }
            }

            alreadySeeded.addAll(cells);
        }

        // The highest rank comes first. List.sort is stable, so ties keep the candidate order.
        scored.sort(Collections.reverseOrder(Comparator.comparingInt(ScoredCandidate::rank)));

        List<GridCell> result = new ArrayList<>();
        // A topN of zero or less gives an empty list.
        int limit = Math.min(topN, scored.size());
        for (int i = 0; i < limit; i++) {
            result.add(scored.get(i).candidate());
        }
        return result;
    }

    private List<GridCell> collectCandidates() {
        GrowParameters growParameters = new GrowParameters(limits);
        PingIndex pingIndex = ping.getPingIndex();

        // Merge the masks that existing schools already hold for this ping.
        PingBeamMask state = new PingBeamMask(ping);
        NtDateKey ntDate = new NtDateKey(pingIndex);
        for (School session : channels.getSchools()) {
            SchoolMask pings = session.getPingSet();
            // Some sessions might not contain this ntdate, that is ok.
            PingBeamMask mask = pings.getMask(ntDate);
            if (mask != null) {
                state.mergeFrom(mask);
            }
        }

        growParameters.ntDate.setValue(ping.getNTDate());
        SchoolGrower grower = new SchoolGrower(growParameters, pingConfig,
                new MatrixDepth(transform.computeWorldTransform(ping).toMatrix4()),
                engine.getEchogramState().getFileData(), Optional.of(channels), Optional.empty(), exclusion);
        // Channels are scanned in parallel. toList keeps encounter order, so the result follows
        // the channel stream order, not thread timing.
        return ping.getNonNullChannelDatas().parallel().flatMap(data -> {
            List<GridCell> channelCandidates = new ArrayList<>();
            int channel = data.getChannel();
            int row = pingConfig.rowOf(channel);
            int col = pingConfig.columnOf(channel);
            // These are the bins [offset, offset + count) of this channel, before bins already
            // held by schools are removed.
            IntRangeSet candidateBins = new IntRangeSet(data.getOffset(),
                    data.getOffset() + data.getCount());
            // Filter out bins that have already been assigned to a school for this ntdate
            candidateBins.remove(state.peekBeamMask(channel).getCompactBeamMask());
            int[] indices = candidateBins.getIndexes();
            int i = 0;
            while (i < indices.length) {
                int min = indices[i++];
                int max = indices[i++];
                for (int bin = min; bin < max; bin++) {
                    GridCell cell = new GridCell(pingIndex, row, col, bin);
                    // A cell is a candidate only if the grower reports no blocking message.
                    if (!grower.canGrowAt(cell, false, ping).hasMessages()) {
                        channelCandidates.add(cell);
                    }
                }
            }
            return channelCandidates.stream();
        }).toList();
    }
}
