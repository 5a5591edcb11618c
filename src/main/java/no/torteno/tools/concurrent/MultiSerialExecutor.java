package no.torteno.tools.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs the tasks of each key one at a time, in order; tasks of different keys may run in parallel.
 */
public final class MultiSerialExecutor {

	private final Executor executor;
	private final Map<Object, SerialExecutor> executors = new HashMap<>();

	public MultiSerialExecutor(Executor executor) {
		this.executor = executor;
	}

	public void execute(Object key, Runnable task) {
		SerialExecutor serial;
		synchronized (executors) {
			serial = executors.computeIfAbsent(key, _ -> new SerialExecutor(executor));
		}
		serial.execute(task);
	}
}
