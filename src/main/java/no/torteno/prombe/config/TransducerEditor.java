/*
 * Dialog editor for the transducer XML file. edit loads the file into a TransducerSettings, and
 * createNew starts from defaults. Both open the same parameter dialog through showEditor. The file
 * is written only when that dialog is confirmed, and the boolean result reports whether it was
 * saved.
 */
package no.torteno.prombe.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

final class TransducerEditor extends ConfigFileParameterEditor {

        TransducerEditor(TransducerConfigService configFileService, ConfigFileSettings settings) {
                super(configFileService, settings);
        }

        @Override
        public boolean edit(@Nullable Component parent, boolean editable) {
                TransducerSettings settings = new TransducerSettings();
                try {
                        settings.fromXml(XmlUtils.readDocument(getFile()).getRootElement());
                } catch (IOException ex) {
                        // After showing the error the dialog still opens with the settings as they
                        // stand, which are the defaults when the document could not be read.
                        GuiUtils.showErrorDialog(parent, "Error reading file " + getFile(), ex);
                }

                return showEditor(parent, editable, settings);
        }

        @Override
        public boolean createNew(@Nullable Component parent) {
                // Always editable, since a new file has nothing to protect.
                return showEditor(parent, true, new TransducerSettings());
        }

        private boolean showEditor(@Nullable Component parent, boolean editable, TransducerSettings settings) {
                ParameterEditor transducerEditor = new ParameterEditor(settings.getParameters());
                // The decider ignores which parameter it is asked about. When editable is false
                // every field is disabled and the dialog becomes read-only.
                transducerEditor.getGUIConfig().setParameterEnabledDecider(p -> editable);

                // On OK the pending field edits are committed into the parameters before the
                // dialog closes. A true result from show then leads to the committed settings
                // being serialised and saved.
                if (new ConfigurableGUIDialog(parent, getConfigFileService().getName().displayName(), settings)
                        .setCloseOnOk(transducerEditor::commitEdits)
                        .setGUI(transducerEditor.getEditorComponent())
                        .show()) {
                        getFileParameter().saveXml(parent, settings.toXml());
                        return true;
                }

                return false;
        }
}
