package no.torteno.tools.listening;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Factories of listeners.
 */
public final class Listeners {

	private Listeners() {
	}

	/**
	 * A listener that runs {@code task} in {@code executor}; calls that come while a run is pending
	 * are merged into that run.
	 */
	public static Listener coalescingInExecutor(Executor executor, Runnable task) {
		var pending = new AtomicBoolean();
		return () -> {
			if (pending.compareAndSet(false, true)) {
				executor.execute(() -> {
					pending.set(false);
					task.run();
				});
			}
		};
	}
}
