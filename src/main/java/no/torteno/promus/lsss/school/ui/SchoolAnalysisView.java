package no.torteno.promus.lsss.school.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.modules.interpretation.InterpretationModuleView;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.swing.DeepInputListener;

/**
 * The view of the PROMUS interpretation module: grow, delete and candidate buttons, the store buttons, and the
 * interpretation table of the schools.
 */
final class SchoolAnalysisView extends BaseView {

	private final JPanel panel = new JPanel(new BorderLayout());

	SchoolAnalysisView(PromusSchoolAnalysisModule module) {
		super(module);
		IntervalStoreManager store = new IntervalStoreManager(module.engine);
		SchoolCandidateNavigator navigator = new SchoolCandidateNavigator(module.engine);

		JButton grow = new JButton("Grow");
		grow.setToolTipText("Grow the selected schools again (G grows every school not grown yet)");
		grow.addActionListener(e -> module.growController.grow(module.schoolSelection.getSelectedSchools(), true));
		module.deleteButton.setToolTipText("Delete the selected schools (Delete)");
		module.deleteButton.addActionListener(e -> module.deleteSchool());
		JButton parameters = new JButton("Parameters...");
		parameters.addActionListener(e -> showParameters(module));
		// Runs the updates on the Swing event thread. Delete follows deleteSchoolsAction's enabled
		// state rather than the selection itself.
		Consumer<Set<School>> onSelection = selected -> SwingUtilities.invokeLater(() -> {
			grow.setEnabled(!selected.isEmpty());
			module.deleteButton.setEnabled(module.engine.getActions().deleteSchoolsAction.isEnabled());
		});
		module.schoolSelection.getSelectionChangeManager().addListener(onSelection);
		// Sets the initial button states from the current selection.
		onSelection.accept(module.schoolSelection.getSelectedSchools());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		buttons.setBackground(InterpretationModuleView.BACKGROUND_COLOR);
		buttons.add(grow);
		buttons.add(module.deleteButton);
		buttons.add(navigator.getBackButton());
		buttons.add(navigator.getForwardButton());
		buttons.add(parameters);
		buttons.add(store.createButtonPanel());
		panel.add(buttons, BorderLayout.NORTH);
		panel.add(store.getComponent());
		// Attaches the G and Delete key shortcuts through a DeepInputListener on the panel.
		new DeepInputListener(panel, new KeyboardShortcutListener(this, module));
	}

	/**
	 * Each call opens a new non-modal dialog. The editor works directly on the module's grow
	 * parameters, which growSchoolAt reads for each new school.
	 */
	private void showParameters(PromusSchoolAnalysisModule module) {
		JDialog dialog = new JDialog(module.getLSSS().getFrame(), "PROMUS grow parameters");
		JButton close = new JButton("Close");
		close.addActionListener(e -> dialog.dispose());
		dialog.addWindowListener(new CloseButtonWindowListener(module, close));
		dialog.add(new JScrollPane(module.getGrowParameters().createEditor()));
		dialog.add(close, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(panel);
		dialog.setVisible(true);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}
}
