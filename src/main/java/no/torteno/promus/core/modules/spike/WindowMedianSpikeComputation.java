/*
 * Replaces samples that stand well above the median of a window around them. For beams whose fan
 * is in the valid range, each sample at or above the threshold gets a window of samples within
 * searchHeight along the beam. The window draws on orders -1 and +1 and on every beam in the
 * clamped grid rectangle, the beam itself included. A sample above the median by more than
 * totalDelta becomes the median, or zero in debug mode. The ping argument acts as a zero-based
 * beam index, since rowOf and columnOf get ping + 1 and indexOf's result is reduced by one.
 */
package no.torteno.promus.core.modules.spike;

import no.torteno.korona.computation.BaseMatrixModuleComputation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.Median;

final class WindowMedianSpikeComputation extends BaseMatrixModuleComputation {

    private final WindowMedianSpikeModule module;

    private final BeamGridPingItem promusData;

    private final int searchHeight;
    private final int horizontalWidth;
    private final int verticalWidth;
    private final float[] window;

    WindowMedianSpikeComputation(WindowMedianSpikeModule module, ComputationContext context, PingSource source) {

        super(module, context, source);

        this.module = module;
        promusData = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
        horizontalWidth = module.windowMedianHorizontalSearchWidth.getIntValue();
        verticalWidth = module.windowMedianVerticalSearchWidth.getIntValue();
        searchHeight = module.windowMedianSearchHeight.getIntValue();
        // Sized for the largest window: one block of 2·searchHeight+1 samples per grid beam plus
        // two blocks for orders -1 and +1, so the defaults 10, 0 and 0 give 21 + 42 = 63.
        window = new float[(2 * horizontalWidth + 1) * (2 * verticalWidth + 1) * (2 * searchHeight + 1) + 2 * (2 * searchHeight + 1)];
    }

    @Override
    protected void doPing(int startSample, int endSample, int ping) {

        // Skips searchHeight samples at both ends so each window fits the range; a range no longer
        // than 2·searchHeight is left unfiltered.
        for (int sample = startSample + searchHeight; sample < endSample - searchHeight; sample++) {
            filterSample(sample, ping);
        }
    }

    private void filterSample(int sample, int ping) {

        int fanNumber = promusData.rowOf(ping + 1) + 1;
        if (!module.validFanRange.getValue().containsIncludingEnd(fanNumber)) {
            return;
        }

        var rawValue = getRawDataFromBuffer(ping, sample, 0);

        if (rawValue < module.spikeThreshold.getFloatValue()) {
            return;
        }

        var median = windowMedian(sample, ping);

        if (isSpike(rawValue, median)) {
            setData(ping, sample, module.debug.getBooleanValue() ? 0f : median);
        }
    }

    /**

     Computes the median of the samples in the search window around the
     given sample.

     */
    private float windowMedian(int sample, int ping) {

        int count = 0;
        float[] window = this.window;
        int firstSample = sample - searchHeight;
        int windowLength = (2 * searchHeight + 1);

        for (int order = 1; order <= 1; order++) {
            count += getRawDataFromBuffer(ping, firstSample, -order, window, count, windowLength);
            count += getRawDataFromBuffer(ping, firstSample, order, window, count, windowLength);
        }

        int column = promusData.columnOf(ping + 1);
        int row = promusData.rowOf(ping + 1);
        // Clamping makes windows smaller at grid edges; count tracks how many values the buffer
        // calls actually added, and the median covers only those.
        int minColumn = Math.max(column - horizontalWidth, 0);
        int maxColumn = Math.min(column + horizontalWidth, promusData.getBeamsPerRow() - 1);
        int minRow = Math.max(row - verticalWidth, 0);
        int maxRow = Math.min(row + verticalWidth, promusData.getRowCount() - 1);

        for (int col = minColumn; col <= maxColumn; col++) {
            for (int r = minRow; r <= maxRow; r++) {
                count += getRawDataFromBuffer(promusData.indexOf(col, r) - 1, firstSample, 0, window, count, windowLength);
            }
        }

        return  Median.quickSelect(window, 0, count);
    }

    private boolean isSpike(float value, float median) {

        // With a -70 dB median and the default 15 dB delta, only samples above -55 dB are spikes.
        return value > median + module.totalDelta.getFloatValue();
    }
}
