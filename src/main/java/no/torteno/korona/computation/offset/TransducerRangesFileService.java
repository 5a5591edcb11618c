/*
 * Declares the transducer ranges kind of config file and edits its files as raw XML text. The
 * files lie in the sub-folder named by NAME's persistent name, inside the installation's config
 * folder, and the installed example sits there too. The editor shows the file, or a template when
 * no file exists, in a text area in an OK/Cancel dialog. It saves only text that parses as XML
 * through the settings' file parameter, and reopens the dialog after each failure.
 */
package no.torteno.korona.computation.offset;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.korona.Korona;
import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.config.ConfigFileSettingsContext;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

/** The transducer ranges files of korona (see {@link TransducerParameterManager}), edited as XML text. */
public final class TransducerRangesFileService extends ConfigFileService {
	public static final Name NAME = new Name("TransducerRanges", "Transducer ranges");
	private static final ConfigFileSettingsContext CONTEXT = new ConfigFileSettingsContext(new Name("Korona"), null);

	public TransducerRangesFileService() {
		super(NAME);
	}

	@Override
	public boolean canBeUsed() {
		// No check is made, so this kind can always be used.
		return true;
	}

	@Override
	public ConfigFileSettingsContext getContext() {
		return CONTEXT;
	}

	@Override
	public Path getInstallationConfigDir() {
		return Korona.getInstallationDir().resolve("config");
	}

	@Override
	public String getInstallationSubDirName() {
		return NAME.persistentName();
	}

	@Override
	public Path getInstallationLocation() {
		// Through getConfigDir this is the installation config folder, then the sub-folder name,
		// then TransducerRanges.xml, so the example lies beside the files of its own kind.
		return getConfigDir().resolve("TransducerRanges.xml");
	}

	@Override
	protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
		return new ConfigFileParameterEditor(this, settings) {
			@Override
			public boolean edit(@Nullable Component parent, boolean editable) {
				try {
					// If neither the settings' file nor the installed example exists, editing
					// starts from the template instead of failing.
					return show(parent, editable, Files.exists(getFile()) ? Files.readString(getFile()) : emptyFile());
				} catch (IOException e) {
					JOptionPane.showMessageDialog(parent, "Error reading file " + getFile() + ":\n" + e.getMessage());
					// False tells the caller that nothing was saved.
					return false;
				}
			}

			@Override
			public boolean createNew(@Nullable Component parent) {
				// A new file always opens editable and starts from the template.
				return show(parent, true, emptyFile());
			}

			private boolean show(@Nullable Component parent, boolean editable, String xml) {
				var text = new JTextArea(xml);
				text.setEditable(editable);
				var scroll = new JScrollPane(text);
				scroll.setPreferredSize(new Dimension(600, 400));
				// The dialog is shown before editable is tested, so a read-only file is still
				// displayed, and OK then ends the loop with false. Cancel also returns false. In
				// editable mode, OK tries to save, and an IOException shows a message and reopens
				// the dialog with the typed text kept.
				while (JOptionPane.showConfirmDialog(parent, scroll, NAME.displayName(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
						&& editable) {
					try {
						// The text is parsed first, so only text that parses as XML reaches
						// saveXml. An IOException from the parse or the save is caught below.
						getFileParameter().saveXml(parent, XmlUtils.readDocument(text.getText()).getRootElement());
						return true;
					} catch (IOException e) {
						JOptionPane.showMessageDialog(parent, "Not valid XML:\n" + e.getMessage());
					}
				}
				return false;
			}
		};
	}

	private static String emptyFile() {
		// The template has one 38 kHz vertical transducer with a zero blind zone and an empty
		// horizontal group, the layout that TransducerParameterManager reads.
		return "<transducerRanges>\n  <vertical>\n    <transducer kHz=\"38\" blindZone=\"0\"/>\n  </vertical>\n  <horizontal/>\n</transducerRanges>\n";
	}
}
