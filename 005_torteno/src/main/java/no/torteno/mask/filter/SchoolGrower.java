package no.torteno.mask.filter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import no.torteno.sonar.model.config.ConfigurationModel;
import no.torteno.sonar.model.ping.CellIndex;
import no.torteno.sonar.model.ping.GridPosition;
import no.torteno.sonar.model.ping.MapModel;
import no.torteno.sonar.model.ping.PingId;
import no.torteno.sonar.model.ping.PlaybackDirection;
import no.torteno.sonar.model.ping.grid.IndexLookup;
import no.torteno.sonar.model.ping.mask.BeamMaskSet;
import no.torteno.tools.Pair;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * Grows regions of accepted samples from seeds by flood fill, within a ping and across neighbouring pings.
 * <p>
 * Samples yet to be considered are kept in a queue and marked as pending in the masks.
 */
public final class SchoolGrower {
    private final int maxSteps;
    private final SchoolFilter filter;
    private final MapModel pingSource;
    private final ConfigurationModel geometry;

    private final Queue<BeamSample> queue = new ArrayDeque<>();
    private final MaskRegistry result = new MaskRegistry();

    private final Map<Pair<PingId, PingId>, IndexLookup> pairGrids = new HashMap<>();

    public SchoolGrower(final int maxSteps, final SchoolFilter filter, final MapModel pingSource,
                        final ConfigurationModel geometry) {
        this.maxSteps = maxSteps;
        this.filter = filter;
        this.pingSource = pingSource;
        this.geometry = geometry;
    }

    /**
     * @return Masks containing regions connected to seeds
     */
    public MaskRegistry getResult() {
        result.resetAll();
        return result;
    }

    public void addSeed(final PingId seed, final GridPosition position) {
        markPending(seed, position.getBeam(), position.getSample());
    }

    public void addSeedBeams(final PingId seed, final BeamMaskSet set) {
        set.forEachSample((beam, sample) -> markPending(seed, beam, sample));
    }

    /**
     * Grow regions from all pending samples. The result is cleared if cancelled.
     *
     * @param progress Allow checking for cancellation
     */
    public void grow(final AsyncHandle progress) {
        while (!queue.isEmpty()) {

            if (progress.isCancelled()) {
                result.getMasks().clear();
                return;
            }

            final var current = queue.remove();

            final var mask = result.getMask(current.getSchool());
            if (mask == null) {
                continue;
            }

            final var beamMask = mask.getBeamMaskAt(current.getBeam()).getFullBeamMask();
            final var ping = pingSource.getPing(current.getSchool());

            // If accepted by the filter, mark as inside and expand from it
            if (filter.acceptPing(ping, current.getBeam(), current.getSample())) {
                beamMask.setInside(current.getSample());
                expandFrom(current.getSchool(), current.getBeam(), current.getSample());
            } else {
                beamMask.setOutside(current.getSample());
            }
        }

        result.resetAll();
        result.removeEmpty();
    }

    private void expandFrom(final PingId seed, final int beam, final int sample) {
        growDirection(seed, PlaybackDirection.BACKWARD, beam, sample);
        growDirection(seed, PlaybackDirection.FORWARD, beam, sample);
        markPending(seed, beam - 1, sample);
        markPending(seed, beam + 1, sample);
        markPending(seed, beam, sample - 1);
        markPending(seed, beam, sample + 1);
    }

    private void growDirection(final PingId seed, final PlaybackDirection direction, final int beam, final int sample) {
        var current = seed;
        for (int i = 0; i <= maxSteps; i++) {
            current = pingSource.getNeighbor(current, direction);

            if (current != null && filter.acceptSeed(current)) {
                fillBetween(seed, beam, sample, current);
            } else {
                break;
            }
        }
    }

    private void fillBetween(final PingId seed, final int beam, final int sample, final PingId next) {
        final var lookup = getPairGrid(seed, next);

        // Map both beam edges of the sample into the next ping
        final var t1 = lookup.map(new CellIndex(beam, sample + 0.5));
        final var t2 = lookup.map(new CellIndex(beam + 1, sample + 0.5));

        // Get bounds of pairs
        var minSample = Math.min(t1.getSamplePosition(), t2.getSamplePosition());
        var maxSample = Math.max(t1.getSamplePosition(), t2.getSamplePosition());

        var minBeam = Math.min(t1.getBeamPosition(), t2.getBeamPosition());
        var maxBeam = Math.max(t1.getBeamPosition(), t2.getBeamPosition());
        int beamCount = pingSource.getPing(next).getSamples().getBeamCount();

        // Get the minimum beam not crossing the beam index discontinuity
        if (maxBeam - minBeam > beamCount / 2.0) {
            // Turn around minBeam and increase by beamCount
            double tmpMinBeam = minBeam;
            minBeam = maxBeam;
            maxBeam = tmpMinBeam + beamCount;
        }

        // Interpolate between
        var nSteps = (int) Math.max(maxSample - minSample, maxBeam - minBeam) + 1;
        var beamStep = (maxBeam - minBeam) / nSteps;
        var sampleStep = (maxSample - minSample) / nSteps;
        for (int i = 0; i < nSteps; i++) {
            markPending(next, (int) (minBeam + i * beamStep) % beamCount, (int) (minSample + i * sampleStep));
        }
    }

    private IndexLookup getPairGrid(final PingId ping1, final PingId ping2) {
        var pair = new Pair<>(ping1, ping2);
        var grid = pairGrids.get(pair);
        if (grid == null) {
            final var fromPing = pingSource.getPing(ping1);
            final var toPing = pingSource.getPing(ping2);
            grid = IndexLookup.create(geometry, fromPing, toPing);
            pairGrids.put(pair, grid);
        }
        return grid;
    }

    private void markPending(final PingId id, int beam, final int sample) {
        BeamMaskSet maskSet = result.getMask(id);

        // Create mask if it doesn't exist
        if (maskSet == null) {
            final var ping = pingSource.getPing(id);
            maskSet = new BeamMaskSet(ping);
            result.putMask(id, maskSet);
        }

        // If not wrap around, then skip out of bounds beams
        if (beam < 0 || beam >= maskSet.getBeamCount()) {
            if (id.isCircular()) {
                beam = Utils.mod(beam, maskSet.getBeamCount());
            } else {
                return;
            }
        }

        if (sample < 0 || sample >= maskSet.getSampleCount()) {
            return;
        }

        final var beamMask = maskSet.getBeamMask(beam).getFullBeamMask();

        // Mark as pending if it has unseen
        if (beamMask.isUnseen(sample)) {
            beamMask.setPending(sample);
            queue.add(new BeamSample(id, beam, sample));
        }
    }
}
