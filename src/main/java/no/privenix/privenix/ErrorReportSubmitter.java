package no.privenix.privenix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.logging.Level;

import no.torteno.tools.Utils;
import no.torteno.tools.adm.AppEvent;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.web.WebUtils;

/**
 * Submits the error report with comment and log file.
 */
final class ErrorReportSubmitter implements Runnable {

	private final LoggingManager loggingManager;
	private final String description;

	ErrorReportSubmitter(LoggingManager loggingManager, String description) {
		this.loggingManager = loggingManager;
		this.description = description;
	}

	/**
	 * The body is the JSON event, a blank line, then the raw log bytes, sent in one POST. Failures
	 * are only logged as warnings and the user is not told.
	 */
	@Override
	public void run() {
		try {
			// The whole body is buffered in memory, so memory use grows with the log file size.
			var bout = new ByteArrayOutputStream();
			var report = AppEvent.create(loggingManager, AppEvent.Type.error, description);
			JsonUtils.JSON_MAPPER.writeValue(bout, report);
			bout.write("\n\n".getBytes(Utils.UTF_8));
			var file = loggingManager.getLogFile();
			if (file != null)
				Files.copy(file, bout);
			else
				bout.write("No log file\n".getBytes(Utils.UTF_8));

			WebUtils.post(URI.create(PrivenixUrls.ERROR_URL), bout.toByteArray());
		} catch (IOException ex) {
			Log.global.log(Level.WARNING, "Submitting error failed", ex);
		}
	}
}
