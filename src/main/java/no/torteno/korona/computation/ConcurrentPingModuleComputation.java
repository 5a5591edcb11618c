package no.torteno.korona.computation;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

/**
 * The computation of a {@link ConcurrentPingModule}: its pings are processed on a thread of their own while the
 * next ones are read, one after another in order (a computation may keep state from ping to ping), each in place
 * or, with a new ping configuration, converted into a new ping (and its BOT0 datagrams).
 */
public abstract class ConcurrentPingModuleComputation extends GeneralPingModuleComputation {
	private static final int PARALLELISM = Runtime.getRuntime().availableProcessors();

	private final Deque<CompletableFuture<Ping>> pending = new ArrayDeque<>();
	private CompletableFuture<?> last = CompletableFuture.completedFuture(null);

	protected ConcurrentPingModuleComputation(ConcurrentPingModule module, ComputationContext context, PingSource source) {
		super(module, context, source);
	}

	/** Processes a ping in place. */
	protected void processPing(Ping ping) {
	}

	/** Fills the new ping (of the new configuration) from the old one: by default its items, then {@link #processPing}. */
	protected void convertPing(Ping oldPing, Ping newPing) {
		newPing.addAll(oldPing.getPingItems());
		processPing(newPing);
	}

	/** The BOT0 datagram of a converted ping for the new configuration; by default the same. */
	public Bot0Datagram convertBot0(Bot0Datagram datagram) {
		return datagram;
	}

	private Ping process(Ping ping) {
		if (!hasNewPingConfiguration()) {
			processPing(ping);
			return ping;
		}
		var newPing = new Ping(ping.getPingIndex(), getPingConfiguration());
		convertPing(ping, newPing);
		for (Bot0Datagram bot0 : newPing.getPingItems(Bot0Datagram.class).toList()) {
			newPing.remove(bot0);
			newPing.add(convertBot0(bot0));
		}
		return newPing;
	}

	@Override
	protected @Nullable Ping generateOutput() {
		while (pending.size() < PARALLELISM) {
			Ping ping = inputPing();
			if (ping == null) {
				break;
			}
			CompletableFuture<Ping> processed = last.thenApplyAsync(_ -> process(ping));
			last = processed;
			pending.addLast(processed);
		}
		if (pending.isEmpty()) {
			return null;
		}
		try {
			return pending.removeFirst().join();
		} catch (CompletionException e) {
			throw e.getCause() instanceof RuntimeException r ? r : e;
		}
	}
}
