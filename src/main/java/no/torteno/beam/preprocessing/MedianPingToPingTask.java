/*
 * Runs the ping-to-ping median for one central ping in two parallel phases. First, one
 * MedianPingTask per ping in the window prepares its grid, geometry and masks. Then one
 * MedianPingToPingAction per beam combines those entries, which all beam actions share, into a new
 * output grid.
 */
package no.torteno.beam.preprocessing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.RecursiveTask;

import no.torteno.profos.data.Direction;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingGrid;
import no.torteno.sonar.data.mask.MaskBuilder;

final class MedianPingToPingTask extends RecursiveTask<FloatGrid> {

    private final Ping input;
    private final BeamPreprocessor preprocessor;
    final MedianPingToPingPreprocessor owner;

    MedianPingToPingTask(MedianPingToPingPreprocessor owner, Ping input,
            BeamPreprocessor preprocessor) {
        this.owner = Objects.requireNonNull(owner);
        this.input = input;
        this.preprocessor = preprocessor;
    }

    protected FloatGrid computeResult() {
        final List<PingEntry> samples = collectSamples();
        return combine(samples);
    }

    private List<PingEntry> collectSamples() {
        List<MedianPingTask> tasks = new ArrayList<>(2 * owner.radius.getIntValue() + 1);
        // The central ping comes first and is its own reference.
        tasks.add(new MedianPingTask(owner, input, preprocessor, input));
        collectNeighbours(tasks, Direction.BACKWARD);
        collectNeighbours(tasks, Direction.FORWARD);
        invokeAll(tasks);
        // Raw results can be read here because invokeAll has already joined every task. The order
        // is the centre, then backward pings nearest first, then forward ones; the median does not
        // depend on this order.
        return tasks.stream().map(RecursiveTask::getRawResult).toList();
    }

    private void collectNeighbours(List<MedianPingTask> results, Direction direction) {
        var pingHere = input;
        final var pingNavigator = owner.pingSupplier.get();
        // Walks outward one step at a time from the centre and stops at the first null. For
        // example, radius 2 near the start of the data may find only one backward ping.
        for (int i = 0; i < owner.radius.getIntValue(); ++i) {
            pingHere = pingNavigator.loadNeighborPing(pingHere.getId(), direction);
            if (pingHere == null) {
                break;
            } else {
                results.add(new MedianPingTask(owner, pingHere, preprocessor, input));
            }
        }
    }

    private FloatGrid combine(List<PingEntry> samples) {
        final PingGrid grid = input.getGrid();
        final int beamCount = grid.getColumnCount();
        final int sampleCount = grid.getRowCount();
        // The central ping's masks decide which samples are combined.
        MaskBuilder context = new MaskBuilder(input, owner.context);
        final List<MedianPingToPingAction> actions = new ArrayList<>(beamCount);
        final FloatGrid output = new FloatGrid(beamCount, sampleCount);
        for (int i = 0; i < beamCount; ++i) {
            actions.add(new MedianPingToPingAction(input, samples, output, i, context));
        }
        invokeAll(actions);
        return output;
    }

    @Override
    protected FloatGrid compute() {
        return computeResult();
    }

}
