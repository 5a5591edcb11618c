/*
 * Computes an empirical semivariogram of log Sv along each beam inside the school mask for one
 * ping of a school, and wraps it in a SemivarianceView used as the info view. process walks sample
 * distances upward from 1, averaging squared differences of masked sample pairs over all beams at
 * each step. It stops on cancellation, at the max distance setting, or when fewer than 10
 * differences are found. The finished view is kept in display, which views on other pings read
 * through requireState.
 */
package no.torteno.promus.lsss.semivariance;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.Mean;
import no.torteno.tools.plot.Graph;
import no.torteno.tools.range.IntRangeSet;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class SemivarianceProcessor extends PingProcessor {

    private @Nullable SemivarianceView display;

    SemivarianceProcessor(SemivarianceSettings settings) {
        super(settings);
    }

    @Override
    public void process(School school, PingBeamMask masks, Ping ping, AsyncHandle handle, boolean veto) {
        // The cast relies on the container being SemivarianceSettings, which is how
        // SemivarianceSettings.createProcessor builds this processor.
        SemivarianceSettings settings = (SemivarianceSettings) getContainer();
        Graph graph = new Graph().setStroke(GuiUtils.STROKE_2);

        // Distances run from 1 to maxSampleDistance - 1, so the default of 1000 allows up to 999
        // steps.
        for (int i = 1; i < settings.maxSampleDistance.getIntValue(); ++i) {
            if (handle.isCancelled()) {
                // Returning here on cancellation leaves display unchanged, so the previous view
                // stays in place.
                return;
            }
            Mean sv = computeSemivariance(masks, ping, i, handle);
            // Fewer than 10 squared differences end the curve. For example, if distance 40 yields
            // 9, the graph holds only points 1 to 39.
            if (sv.getCount() < 10) {
                break;
            }
            graph.addPoint(i, sv.getMean());
        }

        display = new SemivarianceView(this, school, graph);
    }

    private static Mean computeSemivariance(PingBeamMask masks, Ping ping, int d, AsyncHandle handle) {
        Mean sv = new Mean();

        // Mean squared log Sv difference between masked samples d apart, over all beams

        BeamGridPingItem beamConfig = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        // Without a beam grid item the mean is empty, so process stops at distance 1 with an empty
        // graph.
        if (beamConfig == null) {
            return sv;
        }
        // Beams are numbered from 1 up to and including the beam count.
        for (int i = 1; i <= beamConfig.getBeamCount(); ++i) {
            if (handle.isCancelled()) {
                return sv;
            }
            BeamMask beamMask = masks.peekBeamMask(i);
            if (beamMask.isEmpty()) {
                continue;
            }
            PowerData data = ping.getPowerData(i);
            if (data == null) {
                continue;
            }

            int count = data.getCount();
            float[] sample = data.getLogSv();
            int offset = data.getOffset();
            IntRangeSet mask = beamMask.getCompactBeamMask();

            // The indexes hold start/stop pairs of half-open sample runs, read two at a time, and
            // both ends are capped at count + offset.
            int[] indexes = mask.getIndexes();
            for (int k = 0; k < indexes.length;) {
                int start = Math.min(indexes[k++], count + offset);
                int stop = Math.min(indexes[k++], count + offset);
                // For each masked sample in this run
                for (int u = start; u < stop; ++u) {
                    // Neighbours in mask indexes!
                    float y = sample[u - offset];
                    // Neighbour d samples before?
                    int v0 = u - d;
                    if (v0 >= 0 && mask.contains(v0)) {
                        float y0 = sample[v0 - offset];
                        float dy = (y - y0);
                        sv.update(dy * dy);
                    }

                    // Neighbour d samples after?
                    int v1 = u + d;
                    if (v1 < beamMask.size() && mask.contains(v1)) {
                        float y1 = sample[v1 - offset];
                        float dy = (y - y1);
                        sv.update(dy * dy);
                    }
                }
            }
        }

        return sv;
    }

    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        // Contributes no export parameters, so the CSV tables get no columns from this processor.
        return List.of();
    }

    @Override
    public ParameterTable createInfoView() {
        // Falls back to the default table until process has completed once.
        return display != null ? display : super.createInfoView();
    }

    @Nullable SemivarianceView requireState() {
        return display;
    }
}
