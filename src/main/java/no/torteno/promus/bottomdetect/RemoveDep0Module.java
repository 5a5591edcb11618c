/*
 * Module with no parameters of its own; it only supplies the computation that removes dep0
 * datagrams.
 */
package no.torteno.promus.bottomdetect;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;

/**
 * Module removing dep0 datagrams.
 *
 */
public final class RemoveDep0Module extends ConcurrentPingModule {

	@Override
	public ConcurrentPingModuleComputation
	createComputation(ComputationContext context, PingSource source) {
		// A new computation is created on each call.
		return new RemoveDep0Computation(this, context, source);
	}
}
