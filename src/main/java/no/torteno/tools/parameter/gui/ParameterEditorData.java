package no.torteno.tools.parameter.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BaseValueParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.SeparatorParameter;
import no.torteno.tools.parameter.gui.input.GUIConfig;

import org.jspecify.annotations.Nullable;

/**
 * The input components of a list of parameters, one for each by its type: a check box for a boolean, a combo box
 * for a choice, a text field for other values, a heading or a line for headers and separators. Check and combo
 * boxes set their parameter at once; a text field sets it on Enter, when it loses the focus or at
 * {@link #commitEdits()}, and turns red while its text is refused. Components follow the parameters' changes.
 */
public final class ParameterEditorData {

	private final GUIConfig config;
	private final Map<BaseParameter<?>, JComponent> inputs = new LinkedHashMap<>();

	/**
	 * @param parent     the component that the inputs are shown in
	 * @param config     what decides which parameters may be edited
	 * @param parameters the parameters to edit
	 */
	public ParameterEditorData(@Nullable Component parent, GUIConfig config, List<? extends BaseParameter<?>> parameters) {
		this.config = config;
		for (BaseParameter<?> p : parameters) {
			JComponent input = createInput(p);
			input.setToolTipText(p.getDescription());
			inputs.put(p, input);
			Runnable state = () -> {
				input.setEnabled(config.isEditable(p));
				input.setVisible(p.isVisible());
			};
			state.run();
			p.getStateChanges().addListener(() -> SwingUtilities.invokeLater(state));
		}
	}

	/** Returns the input component of one of the parameters. */
	public JComponent getInputComponent(BaseParameter<?> parameter) {
		JComponent input = inputs.get(parameter);
		if (input == null) {
			throw new IllegalArgumentException("Not edited here: " + parameter.getPersistentName());
		}
		return input;
	}

	/**
	 * Sets the parameters from the text fields.
	 *
	 * @return whether every text was accepted
	 */
	public boolean commitEdits() {
		boolean ok = true;
		for (Map.Entry<BaseParameter<?>, JComponent> e : inputs.entrySet()) {
			if (e.getKey() instanceof BaseValueParameter<?> p && e.getValue() instanceof JTextField field
					&& field.isEnabled()) {
				ok &= commit(p, field);
			}
		}
		return ok;
	}

	private static boolean commit(BaseValueParameter<?> parameter, JTextField field) {
		try {
			parameter.setStringValue(field.getText());
			field.setBackground(UIManager.getColor("TextField.background"));
			field.setToolTipText(parameter.getDescription());
			return true;
		} catch (IllegalArgumentException ex) {
			field.setBackground(new Color(255, 200, 200));
			field.setToolTipText(ex.getMessage());
			return false;
		}
	}

	private static JComponent createInput(BaseParameter<?> parameter) {
		if (parameter instanceof HeaderParameter header) {
			JLabel label = new JLabel(header.getValue());
			label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
			return label;
		}
		if (parameter instanceof SeparatorParameter) {
			return new JSeparator();
		}
		if (parameter instanceof BooleanParameter bool) {
			JCheckBox box = new JCheckBox();
			box.setSelected(bool.getBooleanValue());
			box.addItemListener(_ -> bool.setBooleanValue(box.isSelected()));
			bool.subscribe(v -> SwingUtilities.invokeLater(() -> box.setSelected(v)));
			return box;
		}
		if (parameter instanceof ObjectParameter<?> choice) {
			return comboBox(choice);
		}
		if (parameter instanceof BaseValueParameter<?> value) {
			JTextField field = new JTextField(value.getStringValue(), 12);
			field.addActionListener(_ -> commit(value, field));
			field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					commit(value, field);
				}
			});
			value.subscribe(_ -> SwingUtilities.invokeLater(() -> field.setText(value.getStringValue())));
			return field;
		}
		JLabel label = new JLabel(String.valueOf(parameter.getValue()));
		parameter.subscribe(v -> SwingUtilities.invokeLater(() -> label.setText(String.valueOf(v))));
		return label;
	}

	private static <T> JComboBox<T> comboBox(ObjectParameter<T> parameter) {
		JComboBox<T> box = new JComboBox<>();
		boolean[] filling = {false};
		Runnable fill = () -> {
			filling[0] = true;
			box.removeAllItems();
			parameter.getAllowedValues().forEach(box::addItem);
			box.setSelectedItem(parameter.getValue());
			filling[0] = false;
		};
		fill.run();
		box.addActionListener(_ -> {
			@SuppressWarnings("unchecked")
			T selected = (T) box.getSelectedItem();
			if (!filling[0] && selected != null && !selected.equals(parameter.getValue())) {
				parameter.setValue(selected);
			}
		});
		parameter.subscribe(v -> SwingUtilities.invokeLater(() -> box.setSelectedItem(v)));
		parameter.getStateChanges().addListener(() -> SwingUtilities.invokeLater(fill));
		return box;
	}
}
