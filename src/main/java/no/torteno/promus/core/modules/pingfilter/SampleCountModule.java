/*
 * Provides the sampleCount parameter and a SampleCountComputation that adds each ping's sample
 * total to it. The parameter doubles as the module's output. Nothing resets it, so a value already
 * present when processing starts is added to rather than replaced.
 */
package no.torteno.promus.core.modules.pingfilter;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class SampleCountModule extends SimplePingModule {

    /**
     * Starts at 0 and grows with each processed ping.
     */
    public final IntParameter sampleCount = new IntParameter(new Name("SampleCount", "Sample count"),
            0, Unit.COUNT, "File Sample Count");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, sampleCount);
    }

    @Override
    public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new SampleCountComputation(this, context, source);
    }

}
