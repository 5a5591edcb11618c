package no.torteno.lsss.framework.packages;

import org.jspecify.annotations.Nullable;

/**
 * An action bound to a key stroke, with the argument it is run with.
 */
public record ActionExecutor(LsssAction action, @Nullable String argument) {

	public void execute() {
		action.execute(argument);
	}
}
