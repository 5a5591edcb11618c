package no.torteno.tools.logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import no.torteno.tools.adm.ApplicationInfo;

import org.jspecify.annotations.Nullable;

/**
 * Writes the application's log to a file in the user's folder {@code ~/.<vendor>/<application>/logs}, the
 * file that error reports send.
 */
public final class LoggingManager {

	private final ApplicationInfo applicationInfo;
	private @Nullable FileHandler handler;
	private @Nullable Path logFile;

	public LoggingManager(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	/** Starts writing the log file, replacing that of the last run. */
	public synchronized void startLogging() {
		if (handler != null)
			return;
		Path dir = Path.of(System.getProperty("user.home"), "." + applicationInfo.vendorFolder(),
				applicationInfo.applicationFolder(), "logs");
		Path file = dir.resolve(applicationInfo.edition().toLowerCase() + ".log");
		try {
			Files.createDirectories(dir);
			var h = new FileHandler(file.toString(), false);
			h.setFormatter(new SimpleFormatter());
			h.setLevel(Level.ALL);
			Log.global.addHandler(h);
			handler = h;
			logFile = file;
			Log.global.info(applicationInfo.shortName() + " " + applicationInfo.edition() + " " + applicationInfo.version()
					+ " started, Java " + System.getProperty("java.version") + ", " + System.getProperty("os.name"));
		} catch (IOException ex) {
			Log.global.log(Level.WARNING, "Cannot write the log file " + file, ex);
		}
	}

	/** The log file, or {@code null} if logging to a file has not started. */
	public synchronized @Nullable Path getLogFile() {
		return logFile;
	}

	/** Closes the log file. */
	public synchronized void shutDown() {
		if (handler != null) {
			Log.global.removeHandler(handler);
			handler.close();
			handler = null;
		}
	}
}
