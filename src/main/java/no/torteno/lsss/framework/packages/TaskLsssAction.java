package no.torteno.lsss.framework.packages;

import java.util.function.Consumer;

import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.logging.Log;

import org.jspecify.annotations.Nullable;

/**
 * An action that runs its task in the background, so that a long task does not block the window.
 */
public final class TaskLsssAction extends LsssAction {

	private final Consumer<@Nullable String> task;

	public TaskLsssAction(String id, String description, Consumer<@Nullable String> task) {
		super(id, description);
		this.task = task;
	}

	@Override
	protected void run(@Nullable String argument) {
		Exec.CACHED_THREAD_POOL.execute(() -> {
			try {
				task.accept(argument);
			} catch (RuntimeException ex) {
				Log.global.log(java.util.logging.Level.WARNING, "Action " + getId() + " failed", ex);
			}
		});
	}
}
