package no.torteno.korona.viewer.coloring;

import no.torteno.korona.color.Colormaps;
import no.torteno.korona.viewer.variables.ContinuousVariable;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.FloatRange;

/** The Sv variable of a display and the colour converter in use, which tells when the converter changes. */
public final class ColorConverterContainer {
	private final ContinuousVariable sv = new ContinuousVariable(
			new ContinuousVariableSettings(FloatRange.of(-100f, 0f), FloatRange.of(-82f, -34f)));
	private final ChangeManager changeManager = new ChangeManager();
	private ColorConverter colorConverter = new SingleValueColorConverter(sv, Colormaps.EK500);

	/** The volume backscattering strength in dB. */
	public ContinuousVariable getSV() {
		return sv;
	}

	public ColorConverter getColorConverter() {
		return colorConverter;
	}

	public void setColorConverter(ColorConverter colorConverter) {
		this.colorConverter = colorConverter;
		changeManager.notifyListeners();
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
