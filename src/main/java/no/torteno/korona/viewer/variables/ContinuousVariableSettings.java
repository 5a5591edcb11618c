package no.torteno.korona.viewer.variables;

import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.FloatRange;

/** The ranges of a continuous variable's colour scale: the whole scale, and the part of it that is shown. */
public final class ContinuousVariableSettings {
	private final ChangeManager changeManager = new ChangeManager();
	private FloatRange maxRange;
	private FloatRange range;

	public ContinuousVariableSettings(FloatRange maxRange, FloatRange range) {
		this.maxRange = maxRange;
		this.range = range;
	}

	/** The values that the whole colour scale spans. */
	public FloatRange getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(FloatRange maxRange) {
		this.maxRange = maxRange;
		changeManager.notifyListeners();
	}

	/** The values that are shown. */
	public FloatRange getRange() {
		return range;
	}

	public void setRange(FloatRange range) {
		this.range = range;
		changeManager.notifyListeners();
	}

	/** The shown values within the scale. */
	public FloatRange getEffectiveRange() {
		return range.intersection(maxRange);
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
