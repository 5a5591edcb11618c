/*
 * Removes isolated spikes within one ping by checking each sample against its four grid
 * neighbours: the next and previous row, and the previous and next beam in the same row. A sample
 * whose log Sv is above the spike threshold has its linear Sv set to zero unless some neighbour,
 * at the same sample index, is above the sample minus the spike height. Neighbour beams are found
 * through the ping's BeamGridPingItem. Log Sv is only read, and Sv is written back per channel.
 */
package no.torteno.promus.core.modules.spike;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.ping.BeamGridPingItem;

import org.jspecify.annotations.Nullable;

final class SimpleSpikeComputation extends SimplePingModuleComputation {

    private final SimpleSpikeModule module;

    private final BeamGridPingItem promusData;

    SimpleSpikeComputation(SimpleSpikeModule module, ComputationContext context, PingSource source) {

        super(module, context, source);

        this.module = module;
        promusData = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
    }

    @Override
    protected void processPing(Ping ping) {

        for (var data : ping.getChannelDatas()) {
            if (data == null) {
                continue;
            }
            var powerData = data.getPowerData();
            var channel = powerData.getChannel();
            // A neighbour that is absent from the ping, or has a non-positive channel number,
            // comes back as null and then never blocks removal.
            var nextRowLogSv = getLogSvOfChannel(ping, promusData.nextRow(channel));
            var previousRowLogSv = getLogSvOfChannel(ping, promusData.previousRow(channel));
            var previousInRowLogSv = getLogSvOfChannel(ping, promusData.previousInRow(channel));
            var nextInRowLogSv = getLogSvOfChannel(ping, promusData.nextInRow(channel));

            float[] sv = powerData.getSv();
            float[] logSv = powerData.getLogSv();

            for (int i = 0; i < logSv.length; i++) {
                var logSvValue = logSv[i];
                // Example with defaults: a -30 dB sample passes the -38 dB threshold, so the
                // neighbour limit is -35 dB; a neighbour at -36 dB does not block removal, but one
                // at -34 dB does.
                if (logSvValue > module.spikeThreshold.getFloatValue()) {
                    var threshold = logSvValue - module.spikeHeight.getFloatValue();
                    // Writing !(x > threshold) makes a NaN neighbour count as low, and a neighbour
                    // array no longer than i also counts as low.
                    if ((nextRowLogSv == null || nextRowLogSv.length <= i || !(nextRowLogSv[i] > threshold))
                            && (previousRowLogSv == null || previousRowLogSv.length <= i || !(previousRowLogSv[i] > threshold))
                            && (previousInRowLogSv == null || previousInRowLogSv.length <= i || !(previousInRowLogSv[i] > threshold))
                            && (nextInRowLogSv == null || nextInRowLogSv.length <= i || !(nextInRowLogSv[i] > threshold))) {
                        sv[i] = 0f;
                    }
                }
            }

            powerData.setSv(sv);
        }
    }

    private static float @Nullable[] getLogSvOfChannel(Ping ping, int channel) {

        var powerData = (channel > 0) ? ping.getPowerData(channel) : null;
        return (powerData != null) ? powerData.getLogSv() : null;
    }

}
