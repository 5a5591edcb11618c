package no.torteno.tools.concurrent;

import java.util.concurrent.Executor;

import org.jspecify.annotations.Nullable;

/**
 * Runs one task at a time; of the tasks that come while one runs, only the last is run next.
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
			task.run();
		}
	}
}
