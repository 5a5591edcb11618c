package no.torteno.korona.computation;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * The work of a module on one input: it reads pings from its source (a file's reader or the computation of
 * the module before it) and outputs pings, under its own ping configuration, to the next.
 */
public abstract class GeneralPingModuleComputation implements PingSource {
	private final BaseModule module;
	private final ComputationContext context;
	private final PingSource source;
	private final Deque<Ping> lookahead = new ArrayDeque<>();
	private PingConfiguration pingConfiguration;
	private boolean newPingConfiguration;
	private boolean sourceEnded;

	protected GeneralPingModuleComputation(BaseModule module, ComputationContext context, PingSource source) {
		this.module = module;
		this.context = context;
		this.source = source;
		this.pingConfiguration = source.getPingConfiguration();
	}

	/** The next output ping; null when there are no more. */
	protected abstract @Nullable Ping generateOutput();

	/** The next output ping of this computation; null after the last. */
	public final @Nullable Ping nextPing() {
		return generateOutput();
	}

	public ComputationContext getComputationContext() {
		return context;
	}

	protected AsyncHandle getAsyncHandle() {
		return context.getAsyncHandle();
	}

	/** The configuration of the output pings. */
	@Override
	public PingConfiguration getPingConfiguration() {
		return pingConfiguration;
	}

	/** Sets the configuration of the output pings, when the module changes channels or configuration items. */
	protected void setNewPingConfiguration(PingConfiguration pingConfiguration) {
		this.pingConfiguration = pingConfiguration;
		newPingConfiguration = true;
	}

	/** Whether the output pings have a configuration of their own, set by {@link #setNewPingConfiguration}. */
	protected boolean hasNewPingConfiguration() {
		return newPingConfiguration;
	}

	/** The configuration item of the source's pings; a {@link ModuleConfigurationException} with the message if there is none. */
	protected <T> T getRequiredConfigItem(Class<T> type, String message) {
		T item = source.getPingConfiguration().getConfigurationItem(type);
		if (item == null) {
			throw new ModuleConfigurationException(module, message);
		}
		return item;
	}

	/** The next input ping, taken from the source; null after the last. */
	protected @Nullable Ping inputPing() {
		return lookahead.isEmpty() ? readSource() : lookahead.removeFirst();
	}

	/** An input ping ahead without taking it: 0 is the one that {@link #inputPing()} returns next; null beyond the last. */
	protected @Nullable Ping peekPingSourcePing(int ahead) {
		while (lookahead.size() <= ahead) {
			Ping ping = readSource();
			if (ping == null) {
				return null;
			}
			lookahead.addLast(ping);
		}
		Iterator<Ping> it = lookahead.iterator();
		for (int i = 0; i < ahead; i++) {
			it.next();
		}
		return it.next();
	}

	private @Nullable Ping readSource() {
		if (sourceEnded || context.getAsyncHandle().isCancelled()) {
			return null;
		}
		Ping ping = switch (source) {
			case GeneralPingModuleComputation computation -> computation.nextPing();
			case PingReader reader -> reader.readPing(context.getAsyncHandle());
			default -> throw new IllegalArgumentException("Cannot read pings from " + source);
		};
		sourceEnded = ping == null;
		return ping;
	}
}
