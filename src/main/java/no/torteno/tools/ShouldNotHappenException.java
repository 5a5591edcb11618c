package no.torteno.tools;

import org.jspecify.annotations.Nullable;

/**
 * Thrown where the code reaches a state that its logic rules out.
 */
public final class ShouldNotHappenException extends RuntimeException {

	public ShouldNotHappenException() {
		super("Should not happen");
	}

	/** @param cause an exception, or the unexpected value */
	public ShouldNotHappenException(@Nullable Object cause) {
		super("Should not happen: " + cause, cause instanceof Throwable t ? t : null);
	}
}
