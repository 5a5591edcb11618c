/*
 * Removes spikes in time by zeroing the linear Sv of a sample when its log Sv is above the
 * threshold and the samples at the same range in both the previous and next ping are more than the
 * spike height lower. Because the next ping is needed, each ping stays in pendingPings until its
 * successor has been read and used to filter it. previousPing and currentPing hold the last two
 * pings read. The first and last pings of the stream lack a neighbour on one side and pass through
 * unfiltered.
 */
package no.torteno.promus.core.modules.spike;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

final class TimeSpikeComputation extends GeneralPingModuleComputation {

    private final TimeSpikeModule module;

    private @Nullable Ping previousPing;
    private @Nullable Ping currentPing;

    private final List<Ping> pendingPings = new ArrayList<>();

    TimeSpikeComputation(TimeSpikeModule module, ComputationContext context, PingSource source) {

        super(module, context, source);

        this.module = module;
    }

    @Override
    protected @Nullable Ping generateOutput() {

        // Reads on while the only pending ping is the current one, which still waits for its
        // successor; after p1 and p2 are read, p1 is returned and p2 waits for p3.
        while (pendingPings.isEmpty() || pendingPings.getFirst().equals(currentPing)) {
            if (getAsyncHandle().isCancelled()) {
                return null;
            }
            var ping = inputPing();
            if (ping == null) {
                break;
            }
            // Must run before previousPing and currentPing shift, because the new ping is the
            // following neighbour of currentPing.
            removeSpikes(ping);
            previousPing = currentPing;
            currentPing = ping;
            pendingPings.add(ping);
        }
        if (!pendingPings.isEmpty()) {
            return pendingPings.removeFirst();
        }
        return null;
    }

    /**

     Searches for isolated points in time by comparing with the preceding and
     following pings.

     */
    private void removeSpikes(Ping ping) {

        if (previousPing == null || currentPing == null) {
            return;
        }

        for (var data : currentPing.getChannelDatas()) {
            if (data == null) {
                continue;
            }
            var powerData = data.getPowerData();
            var channel = powerData.getChannel();
            var previousPowerData = previousPing.getPowerData(channel);
            if (previousPowerData == null) {
                continue;
            }
            var nextPowerData = ping.getPowerData(channel);
            if (nextPowerData == null) {
                continue;
            }

            float[] sv = powerData.getSv();
            float[] logSv = powerData.getLogSv();
            float[] previousLogSv = previousPowerData.getLogSv();
            float[] nextLogSv = nextPowerData.getLogSv();

            int i = 0;
            for (var value : logSv) {
                if (value > module.spikeThreshold.getFloatValue()) {
                    // Samples are matched by range rather than by index, so pings with different
                    // offsets or spacing compare the same depth; an index outside either array
                    // keeps the sample.
                    float sampleRange = powerData.getSampleRange(i);
                    int previousIndex = previousPowerData.rangeToSampleIndex(sampleRange);
                    int nextIndex = nextPowerData.rangeToSampleIndex(sampleRange);
                    // Uses strict less-than: with a -30 dB peak and 5 dB height, both neighbours
                    // must be below -35 dB, and a NaN neighbour keeps the sample.
                    if (previousIndex >= 0 && previousIndex < previousLogSv.length
                            && nextIndex >= 0 && nextIndex < nextLogSv.length
                            && previousLogSv[previousIndex] < value - module.spikeHeight.getFloatValue()
                            && nextLogSv[nextIndex] < value - module.spikeHeight.getFloatValue()) {
                        sv[i] = 0f;
                    }
                }
                i++;
            }

            powerData.setSv(sv);
        }
    }

}
