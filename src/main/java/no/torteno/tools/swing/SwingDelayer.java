package no.torteno.tools.swing;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the event thread, at most one pending per owner: a task given while another of the same owner
 * waits replaces it, so frequent updates of a component cost one run.
 */
public final class SwingDelayer {

	private static final Map<Object, Runnable> PENDING = new WeakHashMap<>();

	private SwingDelayer() {
	}

	public static void invokeLater(Object owner, Runnable task) {
		synchronized (PENDING) {
			if (PENDING.put(owner, task) != null) {
				return;
			}
		}
		SwingUtilities.invokeLater(() -> {
			Runnable latest;
			synchronized (PENDING) {
				latest = PENDING.remove(owner);
			}
			if (latest != null) {
				latest.run();
			}
		});
	}
}
