package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

/** The computation of a {@link SimplePingModule}: each input ping is processed in place and passed on. */
public abstract class SimplePingModuleComputation extends GeneralPingModuleComputation {
	private boolean ended;

	protected SimplePingModuleComputation(SimplePingModule module, ComputationContext context, PingSource source) {
		super(module, context, source);
	}

	/** Processes a ping, changing it or adding items to it. */
	protected abstract void processPing(Ping ping);

	/** Called once after the last ping. */
	protected void endOfInput() {
	}

	@Override
	protected @Nullable Ping generateOutput() {
		Ping ping = inputPing();
		if (ping == null) {
			if (!ended) {
				ended = true;
				endOfInput();
			}
			return null;
		}
		processPing(ping);
		return ping;
	}
}
