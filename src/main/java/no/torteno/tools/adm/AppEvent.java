package no.torteno.tools.adm;

import java.time.Instant;

import no.torteno.tools.logging.LoggingManager;

/**
 * An event of the application that is reported to the vendor, written as JSON.
 */
public record AppEvent(Type type, String application, String edition, String version, String time, String os,
		String java, String description) {

	/** The kinds of events. */
	public enum Type {
		error
	}

	/** An event of the application that {@code logging} logs for, happening now. */
	public static AppEvent create(LoggingManager logging, Type type, String description) {
		var app = logging.getApplicationInfo();
		return new AppEvent(type, app.shortName(), app.edition(), app.version(), Instant.now().toString(),
				System.getProperty("os.name") + " " + System.getProperty("os.version"),
				System.getProperty("java.version"), description);
	}
}
