/*
 * Computes statistics for one ping from the sv samples inside a school's beam mask. These are the
 * mean, standard deviation and skewness of linear sv, the log of the mean, the frequency range of
 * the beams, and a normalised histogram of log sv. process walks every column and row of the
 * ping's BeamGridPingItem grid and reads the PowerData of each masked beam. It feeds every masked
 * sample to the three accumulators and to the histogram. The results stay in this processor's
 * parameters and in a DistributionPlot, which DistributionAverages and other pings' plots read
 * later.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.plot.Graph;
import no.torteno.tools.swing.GuiUtils;

import org.apache.commons.statistics.descriptive.Mean;
import org.apache.commons.statistics.descriptive.Skewness;
import org.apache.commons.statistics.descriptive.StandardDeviation;
import org.jspecify.annotations.Nullable;

/**
 * Per-ping sv statistics, frequency range and log sv histogram of the masked
 * samples of a school.
 */
public final class SvStatistics extends PingProcessor {

    private final FloatSchoolParameter meanSv = new FloatSchoolParameter(new Name("MeanSv", "Mean sv"), "sv", "%.1f");
    private final FloatSchoolParameter stdDevSv = new FloatSchoolParameter(new Name("StdDevSv", "Standard deviation sv"), "sv", "%.1f");
    private final FloatSchoolParameter skewnessSv = new FloatSchoolParameter(new Name("SkewnessSv", "Skewness sv"), "sv", "%.1f");
    private final FloatSchoolParameter meanLogSv = new FloatSchoolParameter(new Name("MeanLogSv", "Mean log sv"), "logsv", "%.1f");

    private final FloatSchoolParameter minFrequency = new FloatSchoolParameter(new Name("MinFrequency", "Minimum frequency"), "Hz", "%.0f");
    private final FloatSchoolParameter maxFrequency = new FloatSchoolParameter(new Name("MaxFrequency", "Maximum frequency"), "Hz", "%.0f");

    /**
     * Replaced at the end of each completed process call; while it is null, createInfoView falls
     * back to the inherited table.
     */
    private @Nullable DistributionPlot plot;

    SvStatistics(DistributionStatisticsFactory parent) {
        super(parent);
    }

    @Override @SuppressWarnings({"InjectedReferences", "IntegerDivisionInFloatingPointContext",
        "FloatingPointEquality"})
    public void process(School school, PingBeamMask maskSet, Ping ping, AsyncHandle handle,
        boolean reApply) {

        // The accumulators are new on each call, so the results cover this ping only.
        Mean mean = Mean.create();
        StandardDeviation stdDev = StandardDeviation.create();
        Skewness skewness = Skewness.create();
        final BeamGridPingItem config = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        // Data without a BeamGridPingItem is logged and skipped, which leaves all earlier results
        // and the old plot in place.
        if (null == config) {
            Log.global.warning("Not PROMUS data");
            return;
        }
        // 40 bins of width 1 starting at -65, so the histogram covers log sv from -65 up to -25;
        // values outside that range are neither binned nor counted.
        float[] hist = new float[40];
        float hist_min = -65, hist_step = 1;
        int histCounter = 0;


        // Reset the frequency range
        this.minFrequency.setValue(Float.MAX_VALUE);
        // With the maximum at 0 and the minimum at Float.MAX_VALUE, the first contributing beam
        // sets both; if no beam contributes, they keep these starting values.
        this.maxFrequency.setValue(0f);

        // For every beam
        for (int r = 0; r < config.getRowCount(); r++) {
            for (int c = 0; c < config.getBeamsPerRow(); c++) {
                // Only masked grid positions are visited, and a masked beam with no PowerData is
                // skipped without affecting any result.
                if (maskSet.hasMaskAt(c, r)) {
                    BeamMask bm = maskSet.peekBeamMaskAt(c, r);
                    // indexOf turns the grid column and row into the ping's beam index for the
                    // power data.
                    PowerData powerData = ping
                        .getPowerData(config.indexOf(c, r));
                    if (null == powerData) {
                        continue;
                    }

                    // Widen the frequency range to this beam's frequency
                    this.minFrequency.setValue(
                        Math.min(this.minFrequency.getValue(), powerData
                            .getFrequency()));
                    this.maxFrequency.setValue(
                        Math.max(this.maxFrequency.getValue(), powerData
                            .getFrequency()));

                    // Accumulate statistics and histogram over the masked sample ranges
                    int length = powerData.getCount();
                    float[] sv = powerData.getSv();
                    float[] svDb = powerData.getLogSv();
                    int offset = powerData.getOffset();
                    // The compact mask is read as pairs of absolute sample indices, each pair a
                    // half-open range from start up to but not including end.
                    int[] indexes = bm.getCompactBeamMask().getIndexes();
                    for (int j = 0; j < indexes.length; ) {
                        // Both ends are capped at length + offset, one past the last stored
                        // sample; for example, offset 100, count 50 and range [120, 200) read
                        // samples 120 to 149, which are array entries 20 to 49.
                        int start = Math.min(indexes[j++], length + offset);
                        int end = Math.min(indexes[j++], length + offset);
                        for (int ix = start; ix < end; ix++) {
                            // Subtracting the offset turns an absolute sample index into a
                            // position in the stored sv and log sv arrays.
                            mean.accept(sv[ix - offset]);
                            stdDev.accept(sv[ix - offset]);
                            skewness.accept(sv[ix - offset]);

                            // Histogram bin of the log sv value
                            int index = (int) ((svDb[ix - offset] - hist_min) / hist_step);
                            // The bin is log sv plus 65, divided by the step and truncated; for
                            // example, -40.3 becomes 24.7 and lands in bin 24.
                            if (index >= 0 && index < hist.length) {
                                hist[index]++;
                                histCounter++;
                            }

                        }
                    }
                }
            }
        }

        // Results are stored as float parameters, so later readers see float-rounded values.
        this.meanSv.setValue(mean.getAsDouble());
        this.stdDevSv.setValue(stdDev.getAsDouble());
        this.skewnessSv.setValue(skewness.getAsDouble());
        // This is the log of the mean linear sv, not the mean of the log values, and it is taken
        // from the float-rounded mean.
        this.meanLogSv.setValue(PowerData.svToLogSv(this.meanSv.getValue()));

        final Graph graph = new Graph().setStroke(GuiUtils.STROKE_2);
        int i = 0;
        for (float it : hist) {
            // Each bin count is divided by the binned total times the bin width, which gives a
            // density plotted at the bin's lower edge; for example, 30 of 600 samples in bin 24
            // give the point (-41, 0.05).
            graph.addPoint(hist_min + hist_step * i, it / (histCounter * hist_step));
            i++;
        }

        // Holds this graph so that the plots of other pings in the school can find it and draw it
        // in gray.
        this.plot = new DistributionPlot(this, school, graph);

    }

    /**
     * Returns the mean linear sv from the last process call, which DistributionAverages uses as
     * the per-ping sv.
     */
    public float requireState() {
        return this.meanSv.getValue();
    }

    public float getStdDevSv() {
        return this.stdDevSv.getValue();
    }

    public float getSkewnessSv() {
        return this.skewnessSv.getValue();
    }

    public float getMeanLogSv() {
        return this.meanLogSv.getValue();
    }

    public float getMinFrequency() {
        return this.minFrequency.getValue();
    }

    public float getMaxFrequency() {
        return this.maxFrequency.getValue();
    }

    /**
     * Export and display order: the sv statistics first, then the frequency range.
     */
    @Override public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return List
            .of(this.meanSv, this.stdDevSv, this.skewnessSv, this.meanLogSv, this.minFrequency, this.maxFrequency);
    }

    @Override public ParameterTable createInfoView() {
        return this.plot != null ? this.plot : super.createInfoView();
    }

    /**
     * Used by DistributionPlot to gather other pings' graphs; it is null for a ping that has not
     * been processed yet, and that code filters such pings out.
     */
    @Nullable DistributionPlot getPlot() {
        return this.plot;
    }

}
