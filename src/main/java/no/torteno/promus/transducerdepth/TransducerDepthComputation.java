/*
 * Overwrites the transducer depth of every non-null power data item in each ping with the module's
 * configured value.
 */
package no.torteno.promus.transducerdepth;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

final class TransducerDepthComputation extends ConcurrentPingModuleComputation {
    private final TransducerDepthModule module;

    TransducerDepthComputation(
            TransducerDepthModule module,
            ComputationContext context,
            PingSource pingSource
    ) {
        super(module, context, pingSource);
        this.module = module;
    }

    protected void processPing(Ping ping) {
        // Every channel receives the same depth and no existing depth is consulted, so a setting
        // of 0 sets all of them to zero.
        ping.getNonNullPowerDatas().forEach(
                pd -> pd.setTransducerDepth(module.transducerDepth.getFloatValue())
        );
    }
}
