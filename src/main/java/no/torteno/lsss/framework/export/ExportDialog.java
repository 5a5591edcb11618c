/*
 * Builds a modal dialog with a combo box of exporters above a card panel. Each card holds that
 * exporter's parameters, the shared export settings and one shared folder parameter. On OK, the
 * selected exporter runs on a background worker dialog with a progress view, and failures are
 * reported through lsss.showError.
 */
package no.torteno.lsss.framework.export;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import no.torteno.lsss.LSSS;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.gui.ConfigurableGUI;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

import org.jspecify.annotations.Nullable;

/**
 * Lets the user pick one of the exporters, set its parameters and the folder, and runs the export with a
 * progress dialog.
 */
public final class ExportDialog {

	/**
	 * Only static use; no instances.
	 */
	private ExportDialog() {
	}

	public static void show(LSSS lsss, @Nullable Component parent, List<Exporter> exporters, @Nullable Path dir,
			ExportSettings settings) {
		// An empty list would leave the combo box with no item and no card, so the dialog is never
		// opened.
		if (exporters.isEmpty()) {
			JOptionPane.showMessageDialog(parent, "Nothing to export.");
			return;
		}
		// One folder parameter object is added to every card. A folder picked under one exporter
		// therefore stays when the user switches to another.
		FileParameter folder = new FileParameter(new Name("ExportFolder", "Folder"), dir, FileParameter.Mode.DIRECTORY,
				"Where the files are written");
		JComboBox<Exporter> choice = new JComboBox<>(exporters.toArray(Exporter[]::new));
		CardLayout cards = new CardLayout();
		JPanel parameters = new JPanel(cards);
		// Card keys are the exporter's index as a string, for example "2" for the third exporter.
		// The listener looks up cards by the combo box's selected index, so both must follow the
		// order of the exporters list.
		for (int i = 0; i < exporters.size(); i++) {
			List<BaseParameter<?>> all = new ArrayList<>(exporters.get(i).getParameters());
			all.addAll(settings.getParameters());
			all.add(folder);
			parameters.add(new ConfigurableGUI().createComponent(new ParameterCollection(all)), Integer.toString(i));
		}
		choice.addActionListener(e -> cards.show(parameters, Integer.toString(choice.getSelectedIndex())));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(choice, BorderLayout.NORTH);
		panel.add(parameters);
		if (JOptionPane.showConfirmDialog(parent, panel, "Export", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// The folder is read from the shared parameter, so it is the same whichever card was
		// visible.
		Exporter exporter = (Exporter) choice.getSelectedItem();
		Path target = folder.getFile();
		if (exporter == null || target == null) {
			JOptionPane.showMessageDialog(parent, "No folder to export to.");
			return;
		}
		ProgressView progress = new ProgressView("Exporting " + exporter + " to " + target, 1000);
		// The export receives the worker's handle and the progress view's main handler. An error
		// thrown by export is shown with the exporter and the target folder.
		new WorkerDialog(parent, progress.getComponent())
				.setOnError(t -> lsss.showError("Error exporting " + exporter + " to " + target, t))
				.start(handle -> exporter.export(target, settings, handle, progress.getMainProgressHandler()));
	}
}
