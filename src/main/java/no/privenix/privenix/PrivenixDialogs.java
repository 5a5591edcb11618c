package no.privenix.privenix;

import java.awt.Component;
import java.awt.Window;

import no.torteno.tools.logging.LoggingManager;

import org.jspecify.annotations.Nullable;

/**
 * Opens the licence dialog and the error-report dialog, e.g. from an application's Help menu.
 */
public final class PrivenixDialogs {
	/**
	 * Both dialogs belong to this package; these methods are the public way to open them.
	 */
	private PrivenixDialogs() {}

	/** Shows the current licence and lets the user download, update or remove it. */
	public static void showLicense(@Nullable Component parent) {
		LicenseDialog.show(parent);
	}

	/**
	 * Shows the error-report dialog until it closes; a submitted report is posted with the log file.
	 * @return whether the report was submitted.
	 */
	public static boolean showErrorReport(LoggingManager loggingManager, Window parent) {
		return new ErrorReportDialog(loggingManager, parent).isSubmitted();
	}
}
