/*
 * Fork-join task that builds the median-beam result for one ping. It takes the output of the given
 * input stage, builds the ping's masks once, and runs one MedianBeamAction per beam in parallel,
 * each writing into a new grid.
 */
package no.torteno.beam.preprocessing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.RecursiveTask;

import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.MaskBuilder;

final class MedianBeamTask extends RecursiveTask<FloatGrid> {

    private final Ping input;
    private final BeamPreprocessor preprocessor;
    final MedianBeamPreprocessor owner;

    MedianBeamTask(MedianBeamPreprocessor owner, Ping input, BeamPreprocessor preprocessor) {
        this.owner = Objects.requireNonNull(owner);
        this.input = input;
        this.preprocessor = preprocessor;
    }

    protected FloatGrid computeResult() {
        var grid = input.getGrid();
        var preprocessed = BeamPreprocessor.evaluate(grid, preprocessor);
        int beamCount = grid.getColumnCount();
        int sampleCount = grid.getRowCount();
        // Built once and shared by every beam action.
        MaskBuilder context = new MaskBuilder(input, owner.context);
        var result = new FloatGrid(beamCount, sampleCount);
        List<MedianBeamAction> actions = new ArrayList<>(beamCount);
        // Row i of the new grid is each action's output and row i of the preprocessed grid is its
        // input, so no two actions write the same row.
        for (int i = 0; i < beamCount; ++i) {
            final var source = result.getRow(i);
            final var target = preprocessed.getRow(i);
            actions.add(new MedianBeamAction(source, target, owner.radius.getIntValue(), i, context));
        }
        // Blocks until every beam is finished before the grid is returned.
        invokeAll(actions);
        return result;
    }

    @Override
    protected FloatGrid compute() {
        return computeResult();
    }

}
