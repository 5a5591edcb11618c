/*
 * Prepares one ping of a ping-to-ping window: its grid from the input stage, the Transform that
 * relates it to the reference ping, and its masks. These are bundled into a PingEntry for the
 * combining step.
 */
package no.torteno.beam.preprocessing;

import java.util.Objects;
import java.util.concurrent.RecursiveTask;

import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.beam.transform.Transform;

final class MedianPingTask extends RecursiveTask<PingEntry> {

    private final Ping input;
    private final BeamPreprocessor preprocessor;
    private final Ping reference;
    final MedianPingToPingPreprocessor owner;

    MedianPingTask(MedianPingToPingPreprocessor owner, Ping input, BeamPreprocessor pre,
            Ping reference) {
        this.owner = Objects.requireNonNull(owner);
        this.input = input;
        this.preprocessor = pre;
        this.reference = reference;
    }

    protected PingEntry computeEntry() {
        final FloatGrid grid = BeamPreprocessor.evaluate(input.getGrid(), preprocessor);
        // Built against the central ping, because the combine step maps cells of the central ping
        // into this ping's cells.
        final Transform geometry = Transform.create(owner.context, reference, input);
        final MaskBuilder masks = new MaskBuilder(input, owner.context);
        return new PingEntry(grid, geometry, masks);
    }

    @Override
    protected PingEntry compute() {
        return computeEntry();
    }

}
