package no.privenix.privenix;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import no.torteno.tools.Utils;
import no.torteno.tools.Version;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.swing.GridBag;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.StandardHyperlinkListener;

import no.privenix.privenix.server.ServerApplicationInfo;

import org.jspecify.annotations.Nullable;

/**
 * The error dialog with log display, user comment field and buttons. The dialog sends
 * the error if 'Submit' is clicked.
 */
final class ErrorReportDialog {

	private final LoggingManager loggingManager;
	private final @Nullable Path logFile;
	private final JDialog dialog;
	private final JTextArea descriptionArea = new JTextArea(5, 0);
	/**
	 * Set by the background fetch. It stays null until that fetch completes, or for good if it
	 * fails, and then no upgrade prompt is shown.
	 */
	private @Nullable ServerApplicationInfo latestRelease;
	private boolean submitted;

	/**
	 * Creates and displays the dialog.
	 */
	ErrorReportDialog(LoggingManager loggingManager, Window parent) {
		this.loggingManager = loggingManager;
		this.logFile = loggingManager.getLogFile();

		// Document-modal, so setVisible at the end blocks this constructor until the dialog is
		// disposed; isSubmitted can be read once the constructor returns.
		dialog = new JDialog(parent, "Submit error report", Dialog.ModalityType.DOCUMENT_MODAL);

		// Fetch the latest release info in the background, to suggest an upgrade before submitting
		Exec.CACHED_THREAD_POOL.execute(() -> {
			try {
				latestRelease = UpdateChecker.fetchUpdateInfo(loggingManager.getApplicationInfo());
			} catch (IOException ignore) {
			}
		});

		JTextArea logText = new JTextArea(15, 0);
		try {
			logText.setText(logFile != null ? Files.readString(logFile, Utils.UTF_8) : "No log file");
		} catch (IOException ex) {
			// On a read failure the constructor returns before the dialog is shown, so isSubmitted
			// stays false.
			GuiUtils.showErrorDialog(parent, "Error reading " + logFile, ex);
			return;
		}
		logText.setEditable(false);

		JPanel logPanel = new JPanel(new BorderLayout());
		logPanel.setBorder(BorderFactory.createEtchedBorder());
		logPanel.add(logFileText(), BorderLayout.NORTH);
		logPanel.add(new JScrollPane(logText));

		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(BorderFactory.createEtchedBorder());
		descriptionPanel.add(createHtmlPane(
			"<b>Please describe this problem!</b>\n" +
			"<br>Help us understand and reproduce what happened.\n"),
			BorderLayout.NORTH);
		descriptionPanel.add(new JScrollPane(descriptionArea));

		var submitButton = new JButton("Submit");
		submitButton.addActionListener(e -> {
			// The upgrade prompt comes before the description prompt. If either handler returns
			// true, the dialog stays open for the user to act.
			if (handleNewerVersion())
				return;

			if (handleMissingDescription())
				return;

			// Set before sending starts. The send itself runs in the background, so this means the
			// report was queued, not delivered.
			submitted = true;
			submitReport();
			close();
		});
		var cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> close());

		var buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(submitButton);
		buttonPane.add(cancelButton);

		var gb = new GridBag()
			.configureVerticalBox()
			.activateVerticalFill();
		var c = gb.getConstraints();

		// A weighty of 1 makes the description and log panels share extra height equally. Text,
		// struts and buttons keep their preferred height.
		c.weighty = 0;
		gb.add(thankYouText());
		gb.add(Box.createVerticalStrut(15));

		c.weighty = 1;
		gb.add(descriptionPanel);

		c.weighty = 0;
		gb.add(Box.createVerticalStrut(15));

		c.weighty = 1;
		gb.add(logPanel);

		c.weighty = 0;
		gb.add(buttonPane);

		// Closing from the window frame goes through ErrorReportWindowListener, which disposes the
		// dialog without submitting.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new ErrorReportWindowListener(ErrorReportDialog.this));
		dialog.getContentPane().add(gb.getPanel());
		dialog.getRootPane().setDefaultButton(submitButton);
		dialog.getRootPane().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dialog.pack();
		// Width is capped at 800 px so long log lines scroll instead of widening the dialog.
		// Height stays as packed.
		dialog.setSize(Math.min(800, dialog.getWidth()), dialog.getHeight());
		dialog.setLocationRelativeTo(parent);
		// Requested before setVisible, because setVisible blocks until the dialog closes.
		descriptionArea.requestFocusInWindow();
		dialog.setVisible(true);
	}

	boolean isSubmitted() {
		return submitted;
	}

	final void close() {
		dialog.dispose();
	}

	/**
	 * @return {@code true} if the report should not be submitted now.
	 */
	private boolean handleNewerVersion() {
		if (latestRelease == null)
			return false;

		var app = loggingManager.getApplicationInfo();
		// A release that is equal or older counts as running the latest version.
		if (!new Version(latestRelease.version).isNewerThan(new Version(app.version())))
			return false; // running the latest version

		// Continue only if the user wants to submit the report anyway
		int option = GuiUtils.showOptionDialog(dialog,
			"Please upgrade!",
			"A newer version is available: " + app.shortName() + " " + latestRelease.version,
			new String[]{"Go to download page", "Submit the error report anyway"});

		// Option 1 is "Submit anyway". Option 0 opens the download page. Any other result, such as
		// closing the prompt, also stops submission.
		if (option == 1)
			return false;

		if (option == 0)
			GuiUtils.desktopBrowse(URI.create(latestRelease.downloadUrl), dialog);
		return true;
	}

	/**
	 * @return {@code true} if the report should not be submitted now.
	 */
	private boolean handleMissingDescription() {
		if (!descriptionArea.getText().isBlank())
			return false;

		// Continue only if the user wants to overlook this
		int option = GuiUtils.showOptionDialog(dialog,
			"Please describe this error!",
			"You have not described this problem.\nPlease help us understand and reproduce what happened.\n",
			new String[]{"Add description", "Submit the error report anyway"});
		// Only "Submit anyway" (index 1) proceeds. "Add description" or closing the prompt returns
		// to the dialog.
		return option != 1;
	}

	private void submitReport() {
		// The description is trimmed. Sending runs on a pooled thread, so the dialog closes
		// without waiting for the network.
		Exec.CACHED_THREAD_POOL.execute(new ErrorReportSubmitter(loggingManager, descriptionArea.getText().trim()));
	}

	private static JComponent thankYouText() {
		var t = new StringBuilder("<h2>Thank you for reporting this error!</h2>\n" +
			"<p>Feedback can also emailed to\n");
		// The address is a link only when a mail client can be launched; otherwise it is plain
		// text.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			t.append("<a href='mailto:support@vendor.example'>support@vendor.example</a>");
		} else {
			t.append("support@vendor.example");
		}
		return createHtmlPane(t.toString());
	}

	private JComponent logFileText() {
		var logText = new StringBuilder("<b>Log file: ");
		if (logFile != null) {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				try {
					// If the path cannot become a URL, an error is shown and the label reads just
					// "Log file: ".
					logText.append("<a href='" + (logFile.toUri().toURL()) + "'>" + logFile + "</a>");
				} catch (MalformedURLException ex) {
					GuiUtils.showErrorDialog(dialog, "Error with log file as URL", ex);
				}
			} else {
				logText.append(logFile);
			}
		} else {
			logText.append("No log file");
		}
		return createHtmlPane(logText.toString());
	}

	private static JTextPane createHtmlPane(String html) {
		var textPane = GuiUtils.labelLikeHtmlTextPane(html);
		textPane.addHyperlinkListener(new StandardHyperlinkListener());
		return textPane;
	}
}
