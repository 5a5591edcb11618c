/*
 * Swing editor for the transducer XML file. Editing an existing file and creating a new one both
 * build a ProfosTransducerParameters object and show it in a configurable dialog. The parameters
 * are written back as XML only when that dialog is committed.
 */
package no.torteno.profos.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

final class ProfosTransducerEditor extends ConfigFileParameterEditor {

    ProfosTransducerEditor(ProfosTransducerConfigFile configFile, ConfigFileSettings settings) {
        super(configFile, settings);
    }

    @Override
    public boolean edit(@Nullable Component c, boolean editable) {
        ProfosTransducerParameters params = new ProfosTransducerParameters();
        try {
            // A read failure is shown in an error dialog but does not stop the edit, so the dialog
            // then opens with the default parameter values.
            params.fromXml(XmlUtils.readDocument(getFile()).getRootElement());
        } catch (IOException ex) {
            GuiUtils.showErrorDialog(c, "Error reading file " + getFile(), ex);
        }
        return showEditor(c, editable, params);
    }

    @Override
    public boolean createNew(@Nullable Component c) {
        return showEditor(c, true, new ProfosTransducerParameters());
    }

    private boolean showEditor(@Nullable Component c, boolean editable, ProfosTransducerParameters params) {
        ParameterEditor editor = new ParameterEditor(params.getParameters());
        // In read-only mode every parameter is shown disabled rather than hidden.
        editor.getGUIConfig().setParameterEnabledDecider(p -> editable);
        boolean commit = new ConfigurableGUIDialog(c, getConfigFileService().getName().displayName(), params)
                .setCloseOnOk(editor::commitEdits)
                .setGUI(editor.getEditorComponent()).show();
        // Cancelling leaves the file untouched; the returned flag tells the caller whether saveXml
        // was called.
        if (commit) {
            getFileParameter().saveXml(c, params.toXml());
        }
        return commit;
    }

}
