/*
 * Keeps a running total of power-data samples over all pings in the module's sampleCount
 * parameter. The parameter holds the total so far, not a count for one ping.
 */
package no.torteno.promus.core.modules.pingfilter;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;

final class SampleCountComputation extends SimplePingModuleComputation {

    private final SampleCountModule module;

    SampleCountComputation(SampleCountModule module, ComputationContext context, PingSource source) {
        super(module, context, source);
        this.module = module;
    }

    @Override
    protected void processPing(Ping ping) {
        // Example: a stored total of 1000 and a ping with channels of 500 and 300 samples gives
        // 1800.
        var count = module.sampleCount.getIntValue()
                + ping
                        .getNonNullPowerDatas()
                        .mapToInt(ChannelData::getCount)
                        .sum();
        // Read, add and write are separate steps, so the total depends on pings arriving one at a
        // time.
        module.sampleCount.setIntValue(count);
    }

}
