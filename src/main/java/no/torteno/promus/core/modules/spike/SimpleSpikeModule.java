/*
 * Configures the single-ping spike filter by holding the threshold and height that
 * SimpleSpikeComputation reads for each sample, and creates that computation for a source.
 */
package no.torteno.promus.core.modules.spike;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class SimpleSpikeModule extends SimplePingModule {

    /**
     * Compared with log Sv in dB; only samples strictly above it are candidates for removal.
     */
    public final FloatParameter spikeThreshold = new FloatParameter(new Name("SpikeThreshold", "Spike threshold"),
            -38.0f, Unit.DB, "The sample to be removed must have a value higher than this value");
    /**
     * Subtracted from the candidate's own value to give the level no neighbour may exceed; for
     * example, 5 dB under a -30 dB peak gives -35 dB.
     */
    public final FloatParameter spikeHeight = new FloatParameter(new Name("SpikeHeight", "Spike height"),
            5.0f, Unit.DB, "The value of samples around the peak must be this much less than the peak value");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, spikeThreshold, spikeHeight);
    }

    @Override
    public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new SimpleSpikeComputation(this, context, source);
    }

}
