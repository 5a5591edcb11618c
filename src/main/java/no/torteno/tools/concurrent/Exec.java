package no.torteno.tools.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application's shared thread pools; their threads are daemons, so they never keep it running.
 */
public final class Exec {

	private Exec() {
	}

	/** For short tasks that may block. */
	public static final ExecutorService CACHED_THREAD_POOL = Executors.newCachedThreadPool(daemons("cached"));

	/** For tasks that run for a long time, such as school computations. */
	public static final ExecutorService LONG_RUNNING_THREAD_POOL = Executors.newCachedThreadPool(daemons("long-running"));

	/** For computations split into parallel parts. */
	public static final ForkJoinPool FORK_JOIN_POOL = ForkJoinPool.commonPool();

	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(daemons("scheduler"));

	/** Runs {@code task} in the cached pool after {@code delay}. */
	public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
		return SCHEDULER.schedule(() -> CACHED_THREAD_POOL.execute(task), delay, unit);
	}

	private static ThreadFactory daemons(String name) {
		var count = new AtomicInteger();
		return r -> {
			var thread = new Thread(r, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
	}
}
