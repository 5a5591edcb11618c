package no.torteno.korona.viewer.variables;

/** A displayed quantity with a continuous value, such as Sv in dB, and its colour-scale ranges. */
public final class ContinuousVariable {
	private final ContinuousVariableSettings settings;

	public ContinuousVariable(ContinuousVariableSettings settings) {
		this.settings = settings;
	}

	public ContinuousVariableSettings getSettings() {
		return settings;
	}
}
