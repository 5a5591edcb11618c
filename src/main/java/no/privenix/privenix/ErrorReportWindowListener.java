package no.privenix.privenix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window's close button disposes the dialog just like Cancel, leaving the report unsubmitted.
 */
class ErrorReportWindowListener extends WindowAdapter {
	final ErrorReportDialog report;

	ErrorReportWindowListener(ErrorReportDialog report) {
		this.report = report;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		report.close();
	}
}
