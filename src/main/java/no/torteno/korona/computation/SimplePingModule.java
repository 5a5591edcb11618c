package no.torteno.korona.computation;

import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

/** A module whose computation processes each ping in place, one after another. */
public abstract class SimplePingModule extends GeneralPingModule {

	@Override
	public abstract @Nullable SimplePingModuleComputation createComputation(ComputationContext context, PingSource source);
}
