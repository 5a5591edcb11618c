/*
 * Lays out the interpretation module's controls: a top row with the quality box and the store and
 * delete buttons, and below it one row for each store task. Each task row holds the task's name
 * and description and its store and delete components where it has them. The quality box writes
 * straight into the module, and the buttons call the module's store and delete. Task rows are
 * rebuilt on the event thread whenever a store task is added.
 */
package no.torteno.lsss.modules.interpretation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.modules.BaseViewModule;

/**
 * The view of the interpretation module: the quality, the store and delete buttons, and the components of
 * the store tasks. Its colours are shared by the plugins' interpretation panels.
 */
public final class InterpretationModuleView extends BaseViewModule.BaseView {

	public static final Color BACKGROUND_COLOR = new Color(0xF4F4EC);
	public static final Color STORE_BUTTON_COLOR = new Color(0x9FE09F);
	public static final Color DELETE_BUTTON_COLOR = new Color(0xF0A0A0);

	private final InterpretationModule module;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JPanel tasks = new JPanel();

	InterpretationModuleView(InterpretationModule module) {
		super(module);
		this.module = module;
		panel.setBackground(BACKGROUND_COLOR);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Transparent, so the panel's background colour shows behind the buttons.
		buttons.setOpaque(false);
		JComboBox<QualityEnum> quality = new JComboBox<>(QualityEnum.values());
		// Starts at the module's current quality, which is GOOD until it is changed.
		quality.setSelectedItem(module.getQuality());
		quality.addActionListener(e -> module.setQuality((QualityEnum) quality.getSelectedItem()));
		JButton store = new JButton("Store");
		store.setBackground(STORE_BUTTON_COLOR);
		store.setToolTipText("Store the interpretation of the pings shown to the database");
		store.addActionListener(e -> module.store());
		JButton delete = new JButton("Delete");
		delete.setBackground(DELETE_BUTTON_COLOR);
		delete.setToolTipText("Delete the stored interpretation of the pings shown from the database");
		delete.addActionListener(e -> module.delete());
		buttons.add(new JLabel("Quality"));
		buttons.add(quality);
		buttons.add(store);
		buttons.add(delete);
		panel.add(buttons, BorderLayout.NORTH);
		// Stacks the task rows vertically under the button row.
		tasks.setLayout(new BoxLayout(tasks, BoxLayout.Y_AXIS));
		tasks.setOpaque(false);
		panel.add(tasks);
		// Tasks may be added on any thread, so rows are rebuilt on the event thread; the direct
		// call then shows tasks added before this view existed.
		module.getStoreTaskChanges().addListener(() -> SwingUtilities.invokeLater(this::showTasks));
		showTasks();
	}

	private void showTasks() {
		// Every rebuild drops all rows and makes them again from the module's current task list.
		tasks.removeAll();
		for (StoreTask task : module.getStoreTasks()) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
			row.setOpaque(false);
			row.add(new JLabel(task.getName() + ": " + task.getDescription()));
			JComponent storeComponent = task.getStoreComponent();
			if (storeComponent != null)
				row.add(storeComponent);
			JComponent deleteComponent = task.getDeleteComponent();
			if (deleteComponent != null)
				row.add(deleteComponent);
			tasks.add(row);
		}
		tasks.revalidate();
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}
}
