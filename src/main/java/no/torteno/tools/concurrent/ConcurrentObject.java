package no.torteno.tools.concurrent;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.listening.Listeners;

import org.jspecify.annotations.Nullable;

/**
 * An object that listens to its sources only while it is enabled, and handles their changes in its executor.
 */
public abstract class ConcurrentObject {

	private final Executor executor;
	private @Nullable ListenerRegistry registry;

	protected ConcurrentObject(Executor executor) {
		this.executor = executor;
	}

	/** Enabling calls {@link #onEnable(ListenerRegistry)}; disabling removes what it subscribed and calls {@link #onDisable()}. */
	public synchronized void setEnabled(boolean enabled) {
		if (enabled && registry == null) {
			var r = new ListenerRegistry();
			registry = r;
			onEnable(r);
		} else if (!enabled && registry != null) {
			registry.removeAll();
			registry = null;
			onDisable();
		}
	}

	public synchronized boolean isEnabled() {
		return registry != null;
	}

	/** Subscribes to the sources through {@code registry}; called on each enabling. */
	protected void onEnable(ListenerRegistry registry) {
	}

	/** Clears what the object showed; called on each disabling. */
	protected void onDisable() {
	}

	/** A listener that runs {@code task} in this object's executor, merging calls that come while a run is pending. */
	public Listener newCoalescingExecListener(Runnable task) {
		return Listeners.coalescingInExecutor(executor, task);
	}

	/** A consumer that passes each value to {@code consumer} in this object's executor. */
	public <T> Consumer<T> newExecListener(Consumer<? super T> consumer) {
		return value -> executor.execute(() -> consumer.accept(value));
	}
}
