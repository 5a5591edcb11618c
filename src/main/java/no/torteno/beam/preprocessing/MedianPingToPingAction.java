/*
 * Computes one beam of the ping-to-ping median. For each masked sample of the central ping, it
 * gathers the value at the matching cell of every ping in the window and writes their median.
 * Samples outside the mask are copied from the central ping's unprocessed grid, not from a
 * preprocessed one.
 */
package no.torteno.beam.preprocessing;

import java.util.List;
import java.util.concurrent.RecursiveAction;

import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.tools.math.Median;

final class MedianPingToPingAction extends RecursiveAction {

    private final Ping input;
    private final List<PingEntry> samples;
    private final FloatGrid output;
    private final int beamIndex;
    private final MaskBuilder context;

    MedianPingToPingAction(
            Ping input,
            List<PingEntry> samples,
            FloatGrid output,
            int beamIndex,
            MaskBuilder context) {
        this.input = input;
        this.samples = samples;
        this.output = output;
        this.beamIndex = beamIndex;
        this.context = context;
    }

    @Override
    protected void compute() {
        final var outputRow = output.getRow(beamIndex);
        // Sized for the case where every ping contributes, and reused for each sample.
        final float[] buffer = new float[samples.size()];
        var mask = context.getMasks().getMaskOrNull(beamIndex);
        int cursor = 0;
        var idx = mask.getCompactBeamMask().getIndexes();
        for (int i = 0; i < idx.length;) {
            int start = idx[i++];
            int end = idx[i++];
            System.arraycopy(input.getGrid().getGrid().getRow(beamIndex), cursor, outputRow,
                    cursor, start - cursor);
            cursor = end;
            // Built once per mask range, because each ping's mapping is made for this beam and
            // this range.
            List<PingSample> pingSamples = samples.stream()
                    .map(e -> new PingSample(e, e.geometry().cellMapping(beamIndex, start, end)))
                    .toList();
            for (int sample = start; sample < end; ++sample) {
                final var outputCell = new Cell(beamIndex, sample);
                int bufferIndex = 0;
                // Collect the values of the neighbouring pings that map into their own mask
                for (var ps : pingSamples) {
                    final var inputCell = ps.mapper().apply(outputCell);
                    // A ping adds nothing when its mapping gives no cell or a cell outside its own
                    // mask, so bufferIndex counts only the pings that contribute.
                    if (inputCell != null) {
                        if (ps.entry()
                                .context()
                                .contains(inputCell.sector(), inputCell.range())) {
                            buffer[bufferIndex++] = ps.entry().result().valueAtPoint(inputCell);
                        }
                    }
                }
                // The median is taken over the first bufferIndex values only. For example, with
                // five pings where one maps outside its mask, it is taken over four values.
                outputRow[sample] = Median.quickSelect(buffer, 0, bufferIndex);
            }
        }
        System.arraycopy(input.getGrid().getGrid().getRow(beamIndex), cursor, outputRow,
                cursor, outputRow.length - cursor);
    }

}
