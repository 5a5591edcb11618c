package no.torteno.profos.trend;

import no.torteno.tools.Utils;
import no.torteno.tools.plot.ArrayDataset;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;

import org.jfree.chart.plot.XYPlot;

/** Trend, smoothed trend and threshold data for the trend plot. */
final class TrendPlotData {
    private final int startIndex;
    private final float step;
    private final float[] trend;
    private final float[] smoothed;
    private final float[] threshold;
    private final FloatRange range;

    /** Empty trend plot. */
    TrendPlotData() {
        startIndex = 0;
        step = 0f;
        trend = Utils.EMPTY_FLOAT_ARRAY;
        smoothed = Utils.EMPTY_FLOAT_ARRAY;
        threshold = Utils.EMPTY_FLOAT_ARRAY;
        range = FloatRange.EMPTY_RANGE;
    }

    /**
     * Trend plot with given parameters.
     *
     * @param startIndex index of first value.
     * @param step value step in meters.
     * @param trend trend values in dB.
     */
    TrendPlotData(int startIndex, float step, float[] trend, float[] smoothed, float[] threshold) {
        this.startIndex = startIndex;
        this.step = step;
        // Arrays are kept as given, not copied.
        this.trend = trend;
        this.smoothed = smoothed;
        this.threshold = threshold;

        FloatRangeBuilder builder = new FloatRangeBuilder();

        // The axis range covers the smoothed trend and threshold only, not the raw trend.
        builder.expand(this.smoothed);
        builder.expand(this.threshold);
        range = builder.toFloatRange();
    }

    /** Plot trend and threshold on given plot. */
    void plotOn(XYPlot plot) {
        // A positive step means real data. The empty instance has step 0.
        if (step > 0) {
            // X starts at startIndex times step. For example, 40 × 0.5 m gives 20 m.
            float start = startIndex * step;

            plot.setDataset(0, new ArrayDataset("Smoothed trend", smoothed, start, step));
            plot.setDataset(1, new ArrayDataset("Trend", trend, start, step));
            plot.setDataset(2, new ArrayDataset("Threshold", threshold, start, step));
            // 10 dB of padding goes below and 15 dB above. For example, -70..-40 becomes -80..-25.
            plot.getRangeAxis().setRange(range.min() - 10f, range.max() + 15f);
        } else {
            // All three dataset slots are cleared and the axis is reset, so no earlier plot data
            // stays visible.
            plot.setDataset(0, null);
            plot.setDataset(1, null);
            plot.setDataset(2, null);
            plot.getRangeAxis().setRange(0, 1);
        }
    }
}
