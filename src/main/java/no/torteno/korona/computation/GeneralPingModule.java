package no.torteno.korona.computation;

import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

/** A module whose computation may output any number of pings for its input pings. */
public abstract class GeneralPingModule extends BaseModule {

	@Override
	public abstract @Nullable GeneralPingModuleComputation createComputation(ComputationContext context, PingSource source);
}
