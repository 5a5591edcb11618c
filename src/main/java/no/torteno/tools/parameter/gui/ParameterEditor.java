/*
 * Lays out an editor form for configurables. The constructor flattens them into rows: each
 * parameter gets its own row, and each other configurable with a non-empty display name adds a
 * heading row before its items. The input components come from one ParameterEditorData, which is
 * created on first request over the parameter rows and shares this editor's GUIConfig. The form is
 * built once and then reused.
 */
package no.torteno.tools.parameter.gui;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BaseValueParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.SeparatorParameter;
import no.torteno.tools.parameter.gui.input.GUIConfig;
import no.torteno.tools.swing.GridBag;

import org.jspecify.annotations.Nullable;

/**
 * A form with one row per parameter: its name, its input and its unit. Configurables that are not parameters show
 * as headings over the rows of their own items. The form is built when first asked for, after the
 * {@link #getGUIConfig() configuration} has been set.
 */
public final class ParameterEditor {

	/**
	 * Exactly one field is set: the group for a heading row, the parameter for a parameter row.
	 */
	private record Row(@Nullable Configurable group, @Nullable BaseParameter<?> parameter) {
	}

	private final List<Row> rows = new ArrayList<>();
	private final GUIConfig config = new GUIConfig();
	private @Nullable ParameterEditorData data;
	private @Nullable JComponent component;

	public ParameterEditor(List<? extends Configurable> items) {
		items.forEach(this::addRows);
	}

	/**
	 * Recurses depth first, so rows keep the order of the items and of their sub-configurables. A
	 * group with an empty display name adds no heading, but its items still appear.
	 */
	private void addRows(Configurable item) {
		if (item instanceof BaseParameter<?> p) {
			rows.add(new Row(null, p));
		} else {
			if (!item.getDisplayName().isEmpty()) {
				rows.add(new Row(item, null));
			}
			item.getSubConfigurables().forEach(this::addRows);
		}
	}

	public GUIConfig getGUIConfig() {
		return config;
	}

	public ParameterEditorData getParameterEditorData() {
		if (data == null) {
			// Keeps the parameters in row order and drops the heading rows, which hold none.
			List<BaseParameter<?>> parameters = rows.stream().map(Row::parameter)
					.<BaseParameter<?>>mapMulti((p, sink) -> {
						if (p != null) {
							sink.accept(p);
						}
					}).toList();
			data = new ParameterEditorData(null, config, parameters);
		}
		return data;
	}

	public JComponent getEditorComponent() {
		if (component == null) {
			component = buildForm();
		}
		return component;
	}

	private JComponent buildForm() {
		ParameterEditorData inputs = getParameterEditorData();
		GridBag form = new GridBag();
		for (Row row : rows) {
			BaseParameter<?> p = row.parameter();
			if (p == null) {
				JLabel heading = new JLabel(row.group() != null ? row.group().getDisplayName() : "");
				heading.setFont(heading.getFont().deriveFont(Font.BOLD));
				form.addWithLineBreak(heading);
			} else if (p instanceof HeaderParameter || p instanceof SeparatorParameter) {
				// Headers and separators fill the whole width of the row, with no name or unit
				// label.
				form.activateHorizontalFill().addWithLineBreak(inputs.getInputComponent(p)).deactivateFill();
			} else {
				JLabel name = new JLabel(p.getDisplayName());
				name.setToolTipText(p.getDescription());
				JComponent input = inputs.getInputComponent(p);
				// Only value parameters carry a unit; the others get an empty label so every row
				// has three cells.
				String unit = p instanceof BaseValueParameter<?> v ? v.getUnit().text() : "";
				JLabel unitLabel = new JLabel(unit);
				// ParameterEditorData keeps the input's visibility up to date; the name and unit
				// labels are matched to it only here, when the form is built.
				if (!p.isVisible()) {
					name.setVisible(false);
					unitLabel.setVisible(false);
				}
				form.add(name);
				form.activateHorizontalFill().add(input).deactivateFill();
				form.addWithLineBreak(unitLabel);
			}
		}
		form.addVerticalFiller();
		return form.getPanel();
	}

	/**
	 * Sets the parameters from the texts being edited.
	 *
	 * @return whether every text was accepted
	 */
	public boolean commitEdits() {
		// With no data, no input exists yet, so there is nothing to commit and the result is true.
		return data == null || data.commitEdits();
	}
}
