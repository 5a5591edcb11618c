/*
 * Replaces any noise datagrams in each ping with a fresh estimate per channel. For each channel
 * with power data, the sample count is divided by stepLength to get a block count.
 * NoiseUtils.medianNoise computes a value from the data and that count. The result is stored as an
 * Nqp0Datagram carrying the ping time and channel number.
 */
package no.torteno.promus.core.modules.pingfilter;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.noise.NoiseUtils;
import no.torteno.korona.data.datagrams.Nqp0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

final class NoiseEstimateComputation extends ConcurrentPingModuleComputation {

    private final NoiseEstimateModule module;

    NoiseEstimateComputation(NoiseEstimateModule module, ComputationContext context, PingSource source) {
        super(module, context, source);
        this.module = module;
    }

    @Override
    protected void processPing(Ping ping) {
        // Old datagrams are removed first, so even channels skipped below keep no stale estimate.
        ping.removeAll(Nqp0Datagram.class);
        ping.getNonNullPowerDatas().forEach(data -> {
            // Example: 105 samples with a step of 20 gives 5 blocks, and the remaining 5 samples
            // are dropped; fewer than 20 samples gives 0 blocks, so the channel is skipped.
            var blockCount = data.getCount() / module.stepLength.getIntValue();
            if (blockCount > 0) {
                var mn = NoiseUtils.medianNoise(data, blockCount);

                var noise = new Nqp0Datagram(
                        ping.getNTDate(),
                        (short) data.getChannel(),
                        0.0f,
                        mn,
                        0.0f);

                ping.add(noise);
            }
        });
    }

}
