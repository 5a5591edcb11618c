package no.torteno.tools.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application's logger.
 */
public final class Log {

	private Log() {
	}

	public static final Logger global = Logger.getLogger("no.torteno");

	/** A warning that goes to the log only, without being shown to the user. */
	public static final Level SILENT_WARNING = new SilentWarning();

	private static final class SilentWarning extends Level {
		SilentWarning() {
			super("SILENT_WARNING", Level.WARNING.intValue() - 1);
		}
	}
}
