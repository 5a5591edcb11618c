package no.torteno.tools.parameter.gui.input;

import java.util.function.Predicate;

import no.torteno.tools.parameter.BaseParameter;

/**
 * Settings of a parameter editor: which parameters may be edited, beyond their own enabled state.
 */
public final class GUIConfig {

	private Predicate<? super BaseParameter<?>> enabledDecider = _ -> true;

	/** Sets what decides whether the editor lets a parameter be edited. */
	public void setParameterEnabledDecider(Predicate<? super BaseParameter<?>> decider) {
		this.enabledDecider = decider;
	}

	/** Returns whether the parameter can be edited: it is enabled and the decider allows it. */
	public boolean isEditable(BaseParameter<?> parameter) {
		return parameter.isEnabled() && enabledDecider.test(parameter);
	}
}
