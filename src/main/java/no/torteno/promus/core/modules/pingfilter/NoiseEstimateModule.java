/*
 * Exposes the step length used for noise estimation and creates a NoiseEstimateComputation per
 * source. The computation reads stepLength on every ping, so whatever value is set at that moment
 * applies.
 */
package no.torteno.promus.core.modules.pingfilter;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class NoiseEstimateModule extends ConcurrentPingModule {

    /**
     * The lower bound of 1 keeps the block division in the computation from dividing by zero; the
     * default is 20 samples per block.
     */
    final IntParameter stepLength = new IntParameter(new Name("StepLength", "Step length"),
            20, Unit.COUNT, ValueConstraints.gte(1), "Step length (in samples)");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, stepLength);
    }

    @Override
    public ConcurrentPingModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new NoiseEstimateComputation(this, context, source);
    }

}
