/*
 * Queues each task, wrapped so that on finishing or throwing it schedules the next, and submits to
 * the underlying executor only when none is active.
 */
package no.torteno.tools.concurrent;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.jspecify.annotations.Nullable;

/**
 * Runs its tasks one at a time, in the order given, in an underlying executor.
 */
public final class SerialExecutor implements Executor {

	private final Executor executor;
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	/**
	 * Non-null while a task is handed over or running; null means the queue is idle.
	 */
	private @Nullable Runnable active;

	public SerialExecutor(Executor executor) {
		this.executor = executor;
	}

	@Override
	public synchronized void execute(Runnable task) {
		tasks.add(() -> {
			try {
				task.run();
			} finally {
				// Runs even when the task throws, so one failure does not stall later tasks.
				scheduleNext();
			}
		});
		if (active == null)
			scheduleNext();
	}

	private synchronized void scheduleNext() {
		active = tasks.poll();
		if (active != null)
			executor.execute(active);
	}
}
