package no.privenix.privenix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.logging.Level;

import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.logging.Log;

import org.jspecify.annotations.Nullable;

/**
 * Registers a running application with the vendor service on this machine: its usage events go to a queue,
 * kept in the user's folder {@code ~/.privenix}, that posts them to the service; the first is this start.
 */
public final class LocalRegistry {
	private LocalRegistry() {}

	private static @Nullable EventQueue events;

	/**
	 * Synchronized so concurrent starts share one queue.
	 */
	public static synchronized void registerLocal(ApplicationInfo app) {
		var queue = events;
		if (queue == null) {
			var folder = Path.of(System.getProperty("user.home"), ".privenix");
			try {
				// A failure here is only logged; the queue then logs its own save errors.
				Files.createDirectories(folder);
			} catch (IOException ex) {
				Log.global.log(Level.WARNING, "Error creating " + folder, ex);
			}
			queue = events = new EventQueue(folder.resolve("events.json"));
		}
		// Map.of rejects null values, so the application's name, edition and version must be set.
		queue.handle(Map.of(
			"type", "start",
			"application", app.shortName(),
			"edition", app.edition(),
			"version", app.version(),
			"time", Instant.now().toString(),
			"os", System.getProperty("os.name") + " " + System.getProperty("os.version"),
			"java", System.getProperty("java.version")));
	}
}
