/*
 * Exposes a single transducer depth setting and creates a TransducerDepthComputation that applies
 * it to each ping.
 */
package no.torteno.promus.transducerdepth;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class TransducerDepthModule extends ConcurrentPingModule {
    /**
     * Defaults to 0 metres, and no value constraint is declared for it.
     */
    final FloatParameter transducerDepth = new FloatParameter(
            new Name("TransducerDepth", "Transducer depth"),
            0f,
            Unit.METER,
            "Sets the transducer depth"
    );

    /**
     * Returns the inherited active and comment parameters followed by the depth setting.
     */
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(
                active,
                comment,
                transducerDepth
        );
    }

    /**
     * Each computation receives this module, and it reads the depth parameter from the module
     * while processing pings.
     */
    @Override
    public ConcurrentPingModuleComputation createComputation(
            ComputationContext context,
            PingSource pingSource
    ) {
        return new TransducerDepthComputation(this, context, pingSource);
    }
}
