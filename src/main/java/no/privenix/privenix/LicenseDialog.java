package no.privenix.privenix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import no.torteno.tools.ValueOrError;
import no.torteno.tools.misc.HtmlStringBuilder;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.PasswordParameter;
import no.torteno.tools.parameter.StringParameter;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.GridBag;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.VerticalScrollablePanel;
import no.torteno.tools.swing.WorkerDialog;

import org.jspecify.annotations.Nullable;

/**
 * Used to view and possibly update the license.
 */
final class LicenseDialog {

	private final JDialog dialog;

	private LicenseDialog(@Nullable Component parent) {
		dialog = new JDialog(
			GuiUtils.windowForComponent(parent),
			"License",
			Dialog.ModalityType.DOCUMENT_MODAL);

		// UPDATE is the default. With no license only DOWNLOAD_NEW is allowed, in development mode
		// only UPDATE, and otherwise all three.
		var action = new ObjectParameter<LicenseAction>(new Name("Action"),
			LicenseAction.UPDATE, LicenseAction.values());

		var licenseId = new StringParameter(new Name("License ID"));
		var downloadKey = new PasswordParameter(new Name("Download key"));
		var license = LicenseManager.getLicense();

		if (license == null) {
			action.setAllowedValuesAndValue(
				List.of(LicenseAction.DOWNLOAD_NEW),
				LicenseAction.DOWNLOAD_NEW);
		} else if (LicenseManager.isDevelopmentMode()) {
			action.setAllowedValuesAndValue(
				List.of(LicenseAction.UPDATE),
				LicenseAction.UPDATE);
		}

		var editor = new ParameterEditor(List.of(action, licenseId, downloadKey));

		var okButton = new JButton();
		okButton.addActionListener(ev -> {
			// Pending edits are committed first so the values read below match what is shown.
			editor.commitEdits();
			switch (action.getValue()) {
				case DOWNLOAD_NEW -> {
					// License ID is checked before download key. The first blank one gets a
					// message and focus, and nothing is downloaded.
					var empty = Stream.of(licenseId, downloadKey)
						.filter(p -> p.getValue().isBlank())
						.findFirst();
					if (empty.isPresent()) {
						var p = empty.get();
						JOptionPane.showMessageDialog(dialog, "Please enter " + p.getDisplayName() + ".", null, JOptionPane.INFORMATION_MESSAGE);
						var comp = editor.getParameterEditorData().getInputComponent(p);
						comp.requestFocusInWindow(); // traverse to the empty value
						break;
					}

					downloadLicense(() ->
						LicenseManager.validateAccessKey(
							licenseId.getValue(),
							downloadKey.getValue()));
				}

				case UPDATE -> {
					// In development mode the license is never replaced by an update.
					if (LicenseManager.isDevelopmentMode()) {
						JOptionPane.showMessageDialog(dialog, "Developer license not updated.");
						break;
					}
					// This revalidates the stored data. If none is stored, nothing happens and the
					// dialog stays open.
					var data = LicenseManager.storedLicenseData();
					if (data != null)
						downloadLicense(() -> LicenseManager.validateData(data));
				}

				case REMOVE -> removeLicense();
			}
		});

		// Listeners are notified at once, so field visibility and the button label match the
		// initial action.
		action.addListenerAndNotify(a -> {
			licenseId.setVisible(a == LicenseAction.DOWNLOAD_NEW);
			downloadKey.setVisible(a == LicenseAction.DOWNLOAD_NEW);
			okButton.setText(a.getDisplayLabel());
		});

		var cancelButton = new JButton("Cancel");
		// Escape closes the dialog like Cancel.
		GuiUtils.setAccelerator(cancelButton, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		cancelButton.addActionListener(e -> {
			dialog.dispose();
		});

		var buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		GridBag gb = new GridBag()
			.configureVerticalBox()
			.add(new JLabel("<html>" +
				"<h2>Current license</h2>" +
				(license != null ? describeLicense(license) : "None") +
				"<h2>Update</h2>"))
			.add(editor.getEditorComponent())
			.add(Box.createVerticalStrut(20))
			.add(new JLabel("Changes take effect on restart."))
			.addVerticalFiller();
		gb.getPanel().setBorder(GuiUtils.DEFAULT_MARGIN);

		var panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(VerticalScrollablePanel.wrap(gb.getPanel())));
		panel.add(buttonPanel, BorderLayout.SOUTH);

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.add(panel);
		dialog.setSize(600, 400);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * Blocks until the dialog closes, because it is modal.
	 */
	static void show(@Nullable Component parent) {
		new LicenseDialog(parent);
	}

	private void downloadLicense(Callable<ValueOrError<String>> downloader) {
		AtomicReference<Throwable> error = new AtomicReference<>();
		// The worker is not awaited after cancellation, so a cancel returns null immediately.
		var data = new WorkerDialog(dialog,  "Downloading license data...")
			.setWaitUntilFinishedIfCancelled(false)
			.setOnError(error::set)
			.startMakeValue(h -> downloader.call());

		// A thrown error is checked first and reported even if the result is also null.
		Throwable error2 = error.get();
		if (error2 != null) {
			JOptionPane.showMessageDialog(dialog, "Error downloading license:\n" +
				error2 +
				"\n\nPlease check your Internet connection.\n\n",
				"Download error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (data == null)
			return; // canceled

		switch (data) {
			case ValueOrError.Value<String>(var d) -> {
				License newLicense;
				try {
					// A null result means no license is available. If that differs from the
					// current license, storing it removes the license.
					newLicense = LicenseManager.parseLicense(d);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(dialog, "The downloaded license is invalid:\n" +
						ex +
						"\n\nPlease contact support@vendor.example.\n\n",
						"Download error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Objects.equals treats two nulls as equal: no current license and none downloaded
				// gives "No license available."
				if (Objects.equals(LicenseManager.getLicense(), newLicense)) {
					JOptionPane.showMessageDialog(dialog,
						newLicense != null ? "Current license is up-to-date." : "No license available.",
						"License not updated",
						JOptionPane.INFORMATION_MESSAGE);
				} else {
					LicenseManager.storeLicense(newLicense, d);
					var msg = newLicense != null
						? "<h2>New license</h2>" + describeLicense(newLicense)
						: "No license available.<br>License removed.";
					JOptionPane.showMessageDialog(dialog,
						"<html>" +
							msg +
							"<br><br>Changes take effect on restart.<br><br>",
						"License updated",
						JOptionPane.INFORMATION_MESSAGE);
				}

				// Reached after both the unchanged and the stored outcomes. After a parse failure
				// or an Error result the dialog stays open for another try.
				dialog.dispose();
			}

			case ValueOrError.Error<String>(var err) ->
				JOptionPane.showMessageDialog(dialog, "The license could not be downloaded:\n" +
					err +
					"\n\nPlease contact support@vendor.example.\n\n",
					"Download error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void removeLicense() {
		// Clears both the license and its stored data; the change takes effect on restart.
		LicenseManager.storeLicense(null, null);
		JOptionPane.showMessageDialog(dialog,
			"<html>" +
				"License removed" +
				"<br><br>Changes take effect on restart.<br><br>",
				"License updated",
				JOptionPane.INFORMATION_MESSAGE);
		dialog.dispose();
	}

	private static String describeLicense(License l) {
		// Features are comma-joined. If there are none, the cell is empty.
		var features = l.getFeatures().collect(Collectors.joining(", "));
		// License fields go through text() and table tags through html(), keeping values apart
		// from the markup.
		return HtmlStringBuilder.withoutInitialHtmlTag()
			.html("<table cellspacing=0>")
			.html("<tr><td>License ID:</td><td>").text(l.getLicenseId()).html("</td></tr>")
			.html("<tr><td>Licensed to:</td><td>").text(l.getLicensee()).html("</td></tr>")
			.html("<tr><td>Expiration:</td><td>").text(l.getExpiry().toString()).html("</td></tr>")
			.html("<tr><td>Features:</td><td>").text(features).html("</td></tr>")
			.html("</table>")
			.build();
	}
}
