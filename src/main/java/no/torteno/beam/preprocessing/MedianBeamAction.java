/*
 * Median-filters one beam of a ping along its samples, but only inside that beam's mask ranges,
 * and copies all other samples unchanged. One instance runs for each beam inside a fork-join pool.
 */
package no.torteno.beam.preprocessing;

import java.util.concurrent.RecursiveAction;

import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.tools.math.RunningMedian;

final class MedianBeamAction extends RecursiveAction {

    private final float[] output;
    private final float[] input;
    private final int halfWidth;
    private final int beamIndex;
    private final MaskBuilder context;

    MedianBeamAction(float[] output, float[] input, int halfWidth, int beamIndex, MaskBuilder context) {
        this.output = output;
        this.input = input;
        this.halfWidth = halfWidth;
        this.beamIndex = beamIndex;
        this.context = context;
    }

    @Override
    protected void compute() {
        var mask = context.getMasks().getMaskOrNull(beamIndex);
        int cursor = 0;
        // Pairs of start/end indexes; only samples inside the mask are filtered, the rest is copied
        var idx = mask.getCompactBeamMask().getIndexes();
        // Pairs must be ascending and must not overlap, and each end is exclusive. For example,
        // with idx [3, 7, 12, 20] and 25 samples, samples 0–2 are copied, 3–6 filtered, 7–11
        // copied, 12–19 filtered and 20–24 copied.
        for (int i = 0; i < idx.length;) {
            int start = idx[i++];
            int end = idx[i++];
            System.arraycopy(input, cursor, output, cursor, start - cursor);
            cursor = end;
            // A new filter for each range, so no window state carries over from one range to the
            // next.
            new RunningMedian(2 * halfWidth + 1).apply(input, output, start, end);
        }
        System.arraycopy(input, cursor, output, cursor, output.length - cursor);
    }

}
