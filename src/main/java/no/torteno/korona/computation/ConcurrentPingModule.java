package no.torteno.korona.computation;

import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

/** A module whose computation processes each ping on its own, so that several pings are processed at once. */
public abstract class ConcurrentPingModule extends GeneralPingModule {

	@Override
	public abstract @Nullable ConcurrentPingModuleComputation createComputation(ComputationContext context, PingSource source);
}
