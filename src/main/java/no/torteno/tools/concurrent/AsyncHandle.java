package no.torteno.tools.concurrent;

import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/**
 * Lets the caller of a background job cancel it, and wait for the tasks that it runs through
 * {@link #createManagedRunnable(Runnable)}.
 */
public class AsyncHandle implements ManagedRunnableFactory {

	private final @Nullable AsyncHandle parent;
	private volatile boolean cancelled;
	private int running;

	public AsyncHandle() {
		this(null);
	}

	private AsyncHandle(@Nullable AsyncHandle parent) {
		this.parent = parent;
	}

	public boolean isCancelled() {
		return cancelled || (parent != null && parent.isCancelled());
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Counts {@code task} as running until it ends; when its turn comes after a cancel, it is skipped.
	 */
	@Override
	public Runnable createManagedRunnable(Runnable task) {
		synchronized (this) {
			running++;
		}
		return () -> {
			try {
				if (!isCancelled())
					task.run();
			} finally {
				synchronized (this) {
					running--;
					notifyAll();
				}
			}
		};
	}

	/** Whether all managed tasks have ended. */
	public synchronized boolean isFinished() {
		return running == 0;
	}

	/** Waits until all managed tasks have ended; an interrupt cancels the handle and ends the wait. */
	public synchronized void waitUntilFinished() {
		while (running > 0) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				cancel();
				return;
			}
		}
	}

	/** Sleeps; an interrupt cancels the handle. */
	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			cancel();
		}
	}

	/**
	 * Runs {@code job} with a handle that is cancelled with this one, then waits for the tasks it started.
	 */
	public void withSubAsyncHandle(Consumer<AsyncHandle> job) {
		var sub = new AsyncHandle(this);
		job.accept(sub);
		sub.waitUntilFinished();
	}
}
