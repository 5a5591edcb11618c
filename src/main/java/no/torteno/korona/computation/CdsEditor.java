/*
 * Reads a module setup file into a new module container and shows it in a confirm dialog: the
 * modules in a list beside the parameter editor of the selected one, with buttons to add, remove
 * and reorder. Changes stay in the list model and the editors until OK. OK then commits the
 * parameter edits, replaces the container's modules with the list's order and saves the setup as
 * XML. Cancel, or a read-only view, saves nothing and returns false.
 */
package no.torteno.korona.computation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import no.torteno.korona.Korona;
import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

/**
 * The editor of a module setup (.cds): the list of modules in processing order, which may be added to,
 * removed from and reordered, and the parameters of the selected module.
 */
public final class CdsEditor extends ConfigFileParameterEditor {

	public CdsEditor(ConfigFileService configFileService, ConfigFileSettings settings) {
		super(configFileService, settings);
	}

	private ModuleContainer newContainer() {
		// A new Korona loads the plugins again, so the modules offered are those whose services
		// can be used at this moment.
		return new ModuleContainer(new Korona(), getConfigFileSettings());
	}

	@Override
	public boolean edit(@Nullable Component parent, boolean editable) {
		var container = newContainer();
		// A read error is only reported; the editor still opens on the container as it stands
		// after the failed read.
		try {
			container.appendXml(XmlUtils.readDocument(getFile()).getRootElement());
		} catch (IOException | IllegalArgumentException e) {
			JOptionPane.showMessageDialog(parent, "Error reading module setup " + getFile() + ":\n" + e.getMessage(),
					getConfigFileService().getName().displayName(), JOptionPane.ERROR_MESSAGE);
		}
		return showEditor(parent, editable, container);
	}

	@Override
	public boolean createNew(@Nullable Component parent) {
		return showEditor(parent, true, newContainer());
	}

	private boolean showEditor(@Nullable Component parent, boolean editable, ModuleContainer container) {
		var modules = new DefaultListModel<BaseModule>();
		modules.addAll(container.getModules());
		var list = new JList<>(modules);
		// Editors are made on a module's first selection and kept, so going back to a module shows
		// its unsaved edits; only modules that have been selected have edits to commit.
		Map<BaseModule, ParameterEditor> editors = new HashMap<>();
		var split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JPanel());
		list.addListSelectionListener(e -> {
			BaseModule module = list.getSelectedValue();
			if (module != null) {
				ParameterEditor editor = editors.computeIfAbsent(module, m -> {
					var pe = new ParameterEditor(m.getParameters());
					// In a read-only view every parameter is disabled.
					pe.getGUIConfig().setParameterEnabledDecider(p -> editable);
					return pe;
				});
				split.setRightComponent(editor.getEditorComponent());
			}
		});

		var choices = new JComboBox<>(container.getModuleInfos().getModuleInfos().stream().map(i -> i.name().persistentName()).toArray(String[]::new));
		var add = new JButton("Add");
		add.addActionListener(e -> {
			var info = container.getModuleInfos().find((String) choices.getSelectedItem());
			if (info != null) {
				// The container creates the module, and the list gets it as well so that it takes
				// part when the order is written back on OK.
				modules.addElement(container.addModule(info));
			}
		});
		var remove = new JButton("Remove");
		remove.addActionListener(e -> {
			int i = list.getSelectedIndex();
			if (i >= 0) {
				// Removal touches only the list; the container drops the module when its modules
				// are replaced on OK.
				modules.remove(i);
			}
		});
		var up = new JButton("Up");
		up.addActionListener(e -> move(list, modules, -1));
		var down = new JButton("Down");
		down.addActionListener(e -> move(list, modules, 1));
		var buttons = new JPanel(new GridLayout(1, 0));
		for (var b : new Component[] { choices, add, remove, up, down }) {
			b.setEnabled(editable);
			buttons.add(b);
		}
		var panel = new JPanel(new BorderLayout());
		panel.add(split, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		// This fires the listener, so the first module's editor shows; with no modules nothing is
		// selected and the right side stays empty.
		list.setSelectedIndex(0);

		boolean ok = JOptionPane.showConfirmDialog(parent, panel, getConfigFileService().getName().displayName(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
		if (!ok || !editable) {
			return false;
		}
		// Commit before saving, or values still being typed would not reach the modules'
		// parameters.
		editors.values().forEach(ParameterEditor::commitEdits);
		container.getModules().clear();
		for (int i = 0; i < modules.size(); i++) {
			container.getModules().add(modules.get(i));
		}
		getFileParameter().saveXml(parent, container.toXml());
		return true;
	}

	private static void move(JList<BaseModule> list, DefaultListModel<BaseModule> modules, int step) {
		int i = list.getSelectedIndex();
		int j = i + step;
		// With nothing selected i is -1, and a move past either end is ignored. For example, with
		// 4 modules, i = 2 and step 1: the module is removed at 2, inserted at 3, and the
		// selection follows it to 3.
		if (i >= 0 && j >= 0 && j < modules.size()) {
			modules.add(j, modules.remove(i));
			list.setSelectedIndex(j);
		}
	}
}
