/*
 * Lets the user edit a data folder's calibration file as raw XML in a Swing dialog.
 * createEmptyOrEdit reads the file, or the template when it does not exist, and shows it in a
 * monospaced text area. Save passes the text to save, which parses it with dom4j and writes it
 * only when it is well-formed and its root is calibration. A null result closes the dialog; a
 * message is shown and the dialog stays open so the text can be corrected. Cancel closes the
 * dialog without writing.
 */
package no.torteno.korona.data.formats.ek60.calibration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.jspecify.annotations.Nullable;

/**
 * A dialog that edits the calibration file of a data folder as XML text, and saves it only when it parses.
 */
public final class CalibrationGui {

	/**
	 * Starting text for a new file: types omni and vertical, each with one entry whose default
	 * sets profosRo to 3, and a commented channel element showing the attributes and values a
	 * channel can take.
	 */
	static final String TEMPLATE = """
			<?xml version="1.0" encoding="UTF-8"?>
			<calibration>
			  <type name="omni">
			    <entry start="2000-01-01T00:00:00Z">
			      <default>
			        <profosRo>3</profosRo>
			      </default>
			      <!-- <channel number="1" name="" frequency="26"><gain>0</gain><equivalentBeamAngle>-21</equivalentBeamAngle></channel> -->
			    </entry>
			  </type>
			  <type name="vertical">
			    <entry start="2000-01-01T00:00:00Z">
			      <default>
			        <profosRo>3</profosRo>
			      </default>
			    </entry>
			  </type>
			</calibration>
			""";

	private CalibrationGui() {
	}

	/** Opens the calibration file of {@code directory} for editing; a new file starts from a template. */
	public static void createEmptyOrEdit(Path directory, Component parent) {
		Path file = directory.resolve(CalibrationFile.FILE_NAME);
		String text;
		try {
			// A read failure is shown to the user and no dialog opens.
			text = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : TEMPLATE;
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(parent, "Cannot read " + file + ": " + ex.getMessage(), "Calibration", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The dialog's owner is the window that contains parent.
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "Calibration: " + file);
		JTextArea area = new JTextArea(text);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(new Dimension(700, 500));
		JButton save = new JButton("Save");
		save.addActionListener(e -> {
			String message = save(file, area.getText());
			if (message == null) {
				dialog.dispose();
			} else {
				JOptionPane.showMessageDialog(dialog, message, "Calibration", JOptionPane.ERROR_MESSAGE);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(save);
		buttons.add(cancel);
		// The label says whether the file existed when the dialog opened, matching whether the
		// text came from the file or the template.
		dialog.add(new JLabel(Files.exists(file) ? " " + file : " New file: " + file), BorderLayout.NORTH);
		dialog.add(scroll, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// The dialog is modeless, so this call returns at once and saving happens later in the
		// Save button's listener.
		dialog.setVisible(true);
	}

	/** Writes {@code text} to {@code file} if it is a calibration document; else returns why not. */
	static @Nullable String save(Path file, String text) {
		try {
			// Only well-formedness and the root element's name are checked; the entries, channels
			// and values inside are not validated here.
			var root = DocumentHelper.parseText(text).getRootElement();
			if (!root.getName().equals("calibration")) {
				return "The root element must be <calibration>, not <" + root.getName() + ">";
			}
			// The text is written as typed, not the parsed document, so layout and XML comments
			// are kept; an existing file is replaced.
			Files.writeString(file, text, StandardCharsets.UTF_8);
			return null;
		} catch (DocumentException ex) {
			return "Not valid XML: " + ex.getMessage();
		} catch (IOException ex) {
			return "Cannot write " + file + ": " + ex.getMessage();
		}
	}
}
