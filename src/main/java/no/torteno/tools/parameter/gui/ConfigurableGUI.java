package no.torteno.tools.parameter.gui;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.tools.parameter.Configurable;

/**
 * Builds editors of configurables whose inputs set the parameters as they are edited.
 */
public final class ConfigurableGUI {

	public JComponent createComponent(Configurable configurable) {
		return createComponent(List.of(configurable));
	}

	public JComponent createComponent(Collection<? extends Configurable> configurables) {
		return new ParameterEditor(List.copyOf(configurables)).getEditorComponent();
	}
}
