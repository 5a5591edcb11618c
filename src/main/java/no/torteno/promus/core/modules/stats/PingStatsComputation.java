/*
 * Computes per-ping statistics over samples whose linear Sv reaches the threshold: their count,
 * their mean Sv in dB, and a volume summed from shell sections of each beam. The results can be
 * written as plot parameters. A ping exceeding any set maximum can lose its channel data or, when
 * excluding, have its time added to flaggedPingDates, which collects times across the stream for
 * one ExcludedPingsTocDatagram on the final ping.
 */
package no.torteno.promus.core.modules.stats;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.datagrams.subdatagrams.plot.PlotParameterUtils;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.ExcludedPingsTocDatagram;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.Utils;

import org.jspecify.annotations.Nullable;

final class PingStatsComputation extends GeneralPingModuleComputation {

    private final PingStatsModule module;

    private final BeamGridPingItem promusData;
    private final double volumeFactor;
    private final double angleFactor;

    private final List<Long> flaggedPingDates = new ArrayList<>();

    PingStatsComputation(PingStatsModule module, ComputationContext context, PingSource source) {

        super(module, context, source);

        this.module = module;
        promusData = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
        // Both factors are fixed per source: spanY is spread evenly over the beams in a row, and
        // angleFactor is the sine of half of spanX divided by the row count.
        volumeFactor = promusData.spanY() / promusData.getBeamsPerRow();
        angleFactor = Math.sin(promusData.spanX() / promusData.getRowCount() / 2.0);
    }

    @Override
    protected @Nullable Ping generateOutput() {

        var ping = inputPing();
        if (ping == null) {
            return null;
        }

        computeStats(ping);

        if (module.excludePings.getBooleanValue()) {
            // A missing next ping means this is the last one, so the flagged list, including any
            // flag computeStats just set, is complete.
            if (peekPingSourcePing(0) == null) {
                ping.add(new ExcludedPingsTocDatagram(ping.getNTDate(), Utils.toLongs(flaggedPingDates)));
            }
        }

        return ping;
    }

    private void computeStats(Ping ping) {

        var thresholdSv = PowerData.logSvToSv(module.svThreshold.getFloatValue());

        double sumSv = 0.0;
        long sampleCount = 0L;
        double totalVolume = 0.0;

        for (var data : ping.getChannelDatas()) {
            if (data == null) {
                continue;
            }
            long sampleTerms = 0;
            float[] sv = data.getPowerData().getSv();
            for (int i = 0; i < sv.length; i++) {
                var sampleSv = sv[i];
                if (sampleSv >= thresholdSv) {
                    sumSv += sampleSv;
                    sampleCount++;
                    long distance = i + data.getOffset();
                    // 3d²+3d+1 equals (d+1)³−d³, the shell between distances d and d+1; for
                    // example, d=2 gives 19 = 27−8, and scaling by sampleDistance³/3 gives the
                    // radial integral of r².
                    sampleTerms += 3 * distance * distance + 3 * distance + 1;
                }
            }
            if (sampleTerms > 0) {
                double beamXRadians = promusData.beamXRadians(data.getChannel());
                float sampleDistance = data.getSampleDistance();
                double volume = sampleDistance * sampleDistance * sampleDistance * sampleTerms;
                // 2·sin(beamX)·sin(h) equals cos(beamX−h)−cos(beamX+h), where h is the half step
                // inside angleFactor.
                var angleTerm = 2 * Math.sin(beamXRadians) * angleFactor;
                totalVolume += (volume * volumeFactor * angleTerm / 3);
            }
        }

        // Averaged in linear Sv and then converted; with no samples it is NaN, and because NaN >
        // max is false, the average never flags such a ping.
        float averageSv = (sampleCount == 0) ? Float.NaN : PowerData.svToLogSv((float)(sumSv / sampleCount));

        if (module.writePlotParameters.getBooleanValue()) {
            PlotParameterUtils.getOrCreateValueSubDatagram(ping)
                    .putPerPing(PingStatsModule.sampleCountName, sampleCount)
                    .putPerPing(PingStatsModule.averageSvName, averageSv)
                    .putPerPing(PingStatsModule.volumeName, (float) totalVolume);
        }

        // An empty optional limit becomes the type's largest value, which effectively turns that
        // criterion off.
        if (sampleCount > module.maxSampleCount.getValue().orElse(Integer.MAX_VALUE)
                || averageSv > module.maxSvAverage.getValue().orElse(Float.POSITIVE_INFINITY)
                || totalVolume > module.maxVolume.getValue().orElse(Float.POSITIVE_INFINITY)) {
            if (module.excludePings.getBooleanValue()) {
                flaggedPingDates.add(ping.getNTDate());
            }
            if (module.deletePings.getBooleanValue()) {
                // Only ChannelData items are removed, and the ping is still returned downstream.
                ping.removeAll(ChannelData.class);
            }
        }
    }

}
