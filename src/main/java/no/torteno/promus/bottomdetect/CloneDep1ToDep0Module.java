package no.torteno.promus.bottomdetect;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/**
 * Module copying the depth datagram of one channel to a dep0 datagram.
 */
public final class CloneDep1ToDep0Module extends ConcurrentPingModule {

	/**
	 * the channel that dep1 is copied from.
	 */
	final IntParameter channelParameter
			= new IntParameter(new Name("Channel"), 1, Unit.NONE,
							   "The channel to copy dep1 from");

	/**
	 * The parameters of this module.
	 *
	 * @return list of parameters.
	 */
	public List<? extends BaseParameter<?>> getParameters() {
		// The channel field is package-private, so other classes in this package can read it
		// directly.
		return List.of(active, comment, channelParameter);
	}

	@Override
	public ConcurrentPingModuleComputation
	createComputation(ComputationContext context, PingSource source) {
		// Each call creates a separate computation for the given context and source.
		return new CloneDep1ToDep0Computation(this, context, source);
	}
}
