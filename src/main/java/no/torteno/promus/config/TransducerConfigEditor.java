/*
 * Swing editing of the transducer XML file through a parameter dialog. edit loads the existing
 * file into a fresh PromusTransducerConfig. createNew starts from defaults. Both open the same
 * dialog, and the file is written only when the dialog is confirmed.
 */
package no.torteno.promus.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

final class TransducerConfigEditor extends ConfigFileParameterEditor {

	TransducerConfigEditor(PromusTransducerFileConfig configFileService, ConfigFileSettings settings) {
		super(configFileService, settings);
	}

	@Override
	public boolean edit(@Nullable Component component, boolean isEditable) {
		var transducerConfig = new PromusTransducerConfig();

		// If reading fails, an error dialog is shown, but the editor still opens with the default
		// values. Confirming it then overwrites the file with those defaults.
		try {
			transducerConfig.fromXml(XmlUtils.readDocument(getFile()).getRootElement());

		} catch (IOException e) {
			GuiUtils.showErrorDialog(component,
				"Error reading file " + getFile(),
				e);
		}

		return showEditor(component, isEditable, transducerConfig);
	}
	@Override
	public boolean createNew(@Nullable Component component) {
		return showEditor(component, true, new PromusTransducerConfig());
	}

	private boolean showEditor(@Nullable Component component, boolean isEditable, PromusTransducerConfig transducerConfig) {
		ParameterEditor editor = new ParameterEditor(transducerConfig.getParameters());
		// When not editable, every parameter is disabled, so the dialog only displays values.
		editor.getGUIConfig().setParameterEnabledDecider(x -> isEditable);
		// Pressing OK runs commitEdits to push the typed values into transducerConfig before the
		// dialog closes.
		var dialog = new ConfigurableGUIDialog(component, getConfigFileService().getName().displayName(), transducerConfig)
			.setCloseOnOk(editor::commitEdits)
			.setGUI(editor.getEditorComponent());

		boolean returnValue = dialog.show();

		// Only a confirmed dialog saves; cancelling leaves the file untouched and returns false.
		if (returnValue) {
			getFileParameter().saveXml(component, transducerConfig.toXml());
		}

		return returnValue;
	}
}
