package no.torteno.mask.filter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.Direction;
import no.torteno.beam.transform.Transform;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.tools.Pair;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * Grows regions of accepted samples from seeds by flood fill, within a ping and across neighbouring pings.
 * <p>
 * Samples yet to be considered are kept in a queue and marked as pending in the masks.
 */
public final class SchoolGrower {
    /**
     * growDirection visits up to maxSteps + 1 neighbours in each direction.
     */
    private final int maxSteps;
    private final SchoolFilter filter;
    private final PingNavigator pingSource;
    private final ProfosTransducerParameters geometry;

    private final Queue<BeamSample> queue = new ArrayDeque<>();
    private final MaskRegistry result = new MaskRegistry();

    /**
     * Transforms are cached per ordered ping pair for the grower's lifetime, so (a, b) and (b, a)
     * are separate entries.
     */
    private final Map<Pair<SonarFile, SonarFile>, Transform> pairGrids = new HashMap<>();

    public SchoolGrower(final int maxSteps, final SchoolFilter filter, final PingNavigator pingSource,
                        final ProfosTransducerParameters geometry) {
        this.maxSteps = maxSteps;
        this.filter = filter;
        this.pingSource = pingSource;
        this.geometry = geometry;
    }

    /**
     * @return Masks containing regions connected to seeds
     */
    public MaskRegistry getResult() {
        // The same reset is applied as at the end of grow, so reading the result before growing
        // behaves alike.
        result.resetAll();
        return result;
    }

    public void addSeed(final SonarFile seed, final Cell position) {
        // The sector is used as the beam index and the range as the sample index.
        markPending(seed, position.sector(), position.range());
    }

    public void addSeedBeams(final SonarFile seed, final BeamMaskSet set) {
        set.forEachCell((beam, sample) -> markPending(seed, beam, sample));
    }

    /**
     * Grow regions from all pending samples. The result is cleared if cancelled.
     *
     * @param progress Allow checking for cancellation
     */
    public void grow(final AsyncHandle progress) {
        // Each sample enters the queue at most once, because markPending only queues unseen
        // samples and marks them pending. This guarantees the loop ends.
        while (!queue.isEmpty()) {

            if (progress.isCancelled()) {
                // Queued entries stay behind. A later grow skips those whose ping no longer has a
                // mask.
                result.getMasks().clear();
                return;
            }

            final var current = queue.remove();

            final var mask = result.getMask(current.getSchool());
            // Only reachable after a cancellation has cleared the masks.
            if (mask == null) {
                continue;
            }

            final var beamMask = mask.maskAt(current.getBeam()).getFullBeamMask();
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

    /**
     * Projects the sample into neighbouring pings, then queues its four in-ping neighbours.
     */
    private void expandFrom(final SonarFile seed, final int beam, final int sample) {
        growDirection(seed, Direction.BACKWARD, beam, sample);
        growDirection(seed, Direction.FORWARD, beam, sample);
        markPending(seed, beam - 1, sample);
        markPending(seed, beam + 1, sample);
        markPending(seed, beam, sample - 1);
        markPending(seed, beam, sample + 1);
    }

    private void growDirection(final SonarFile seed, final Direction direction, final int beam, final int sample) {
        var current = seed;
        // Stops at the first missing or rejected neighbour, so a rejected ping blocks growth into
        // the pings beyond it. Every step projects from the original ping, not from the previous
        // step.
        for (int i = 0; i <= maxSteps; i++) {
            current = pingSource.getNeighbor(current, direction);

            if (current != null && filter.acceptSeed(current)) {
                fillBetween(seed, beam, sample, current);
            } else {
                break;
            }
        }
    }

    private void fillBetween(final SonarFile seed, final int beam, final int sample, final SonarFile next) {
        final var lookup = getPairGrid(seed, next);

        // Map both beam edges of the sample into the next ping
        final var t1 = lookup.transformPolar(new PolarPoint(beam, sample + 0.5));
        final var t2 = lookup.transformPolar(new PolarPoint(beam + 1, sample + 0.5));

        // Get bounds of pairs
        var minSample = Math.min(t1.range(), t2.range());
        var maxSample = Math.max(t1.range(), t2.range());

        var minBeam = Math.min(t1.angle(), t2.angle());
        var maxBeam = Math.max(t1.angle(), t2.angle());
        int beamCount = pingSource.getPing(next).getGrid().getColumnCount();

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
            // The modulo wraps beams pushed past the count by the turn-around. markPending drops
            // or wraps any index still out of range.
            markPending(next, (int) (minBeam + i * beamStep) % beamCount, (int) (minSample + i * sampleStep));
        }
    }

    private Transform getPairGrid(final SonarFile ping1, final SonarFile ping2) {
        var pair = new Pair<>(ping1, ping2);
        var grid = pairGrids.get(pair);
        if (grid == null) {
            final var fromPing = pingSource.getPing(ping1);
            final var toPing = pingSource.getPing(ping2);
            grid = Transform.create(geometry, fromPing, toPing);
            pairGrids.put(pair, grid);
        }
        return grid;
    }

    private void markPending(final SonarFile id, int beam, final int sample) {
        BeamMaskSet maskSet = result.getMask(id);

        // Create mask if it doesn't exist
        if (maskSet == null) {
            final var ping = pingSource.getPing(id);
            maskSet = new BeamMaskSet(ping);
            result.putMask(id, maskSet);
        }

        // If not wrap around, then skip out of bounds beams
        if (beam < 0 || beam >= maskSet.getBeamCount()) {
            if (id.isOmni()) {
                beam = Utils.mod(beam, maskSet.getBeamCount());
            } else {
                return;
            }
        }

        // Samples never wrap.
        if (sample < 0 || sample >= maskSet.getSampleCount()) {
            return;
        }

        final var beamMask = maskSet.maskAt(beam).getFullBeamMask();

        // Mark as pending if it has unseen
        if (beamMask.isUnseen(sample)) {
            beamMask.setPending(sample);
            queue.add(new BeamSample(id, beam, sample));
        }
    }
}
