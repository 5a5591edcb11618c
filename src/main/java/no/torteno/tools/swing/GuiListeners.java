package no.torteno.tools.swing;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.Listeners;

/**
 * Listeners that do their work on the event thread.
 */
public final class GuiListeners {

	private GuiListeners() {
	}

	/** A listener that runs the task on the event thread at each call. */
	public static Listener later(Runnable task) {
		return () -> SwingUtilities.invokeLater(task);
	}

	/** A consumer that passes each value to {@code consumer} on the event thread. */
	public static <T> Consumer<T> later(Consumer<T> consumer) {
		return value -> SwingUtilities.invokeLater(() -> consumer.accept(value));
	}

	/** A listener that runs the task on the event thread; calls that come while a run is pending join it. */
	public static Listener coalescingLater(Runnable task) {
		return Listeners.coalescingInExecutor(SwingUtilities::invokeLater, task);
	}
}
