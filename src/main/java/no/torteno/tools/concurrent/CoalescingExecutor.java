package no.torteno.tools.concurrent;

import java.util.concurrent.Executor;
import java.util.logging.Level;

import org.jspecify.annotations.Nullable;

import no.torteno.tools.logging.Log;

/**
 * Runs one task at a time; of the tasks that come while one runs, only the last is run next.
 * A task that throws is logged, and the tasks after it still run.
 */
public final class CoalescingExecutor implements Executor {

	private final Executor executor;
	private @Nullable Runnable pending;
	private boolean running;

	public CoalescingExecutor(Executor executor) {
		this.executor = executor;
	}

	@Override
	public synchronized void execute(Runnable task) {
		pending = task;
		if (!running) {
			running = true;
			executor.execute(this::drain);
		}
	}

	private void drain() {
		while (true) {
			Runnable task;
			synchronized (this) {
				task = pending;
				pending = null;
				if (task == null) {
					running = false;
					return;
				}
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				Log.global.log(Level.WARNING, "Error in task", e);
			}
		}
	}
}
