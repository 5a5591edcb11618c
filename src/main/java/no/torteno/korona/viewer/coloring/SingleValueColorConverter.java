package no.torteno.korona.viewer.coloring;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.viewer.variables.ContinuousVariable;
import no.torteno.tools.range.FloatRange;

/** Colours the values of one continuous variable by a colour scale spread over the variable's whole range. */
public final class SingleValueColorConverter implements ColorConverter {
	private final ContinuousVariable variable;
	private final Colormap colormap;

	public SingleValueColorConverter(ContinuousVariable variable, Colormap colormap) {
		this.variable = variable;
		this.colormap = colormap;
	}

	public ContinuousVariable getContinuousVariable() {
		return variable;
	}

	public Colormap getColormap() {
		return colormap;
	}

	@Override
	public int getRGB(float value) {
		return colormap.getRGB(variable.getSettings().getMaxRange().valueToFraction(value));
	}

	/** The step in value between the entries of a colour table of the given length over the whole range. */
	public float getDeltaValue(int count) {
		FloatRange range = variable.getSettings().getMaxRange();
		return (range.max() - range.min()) / count;
	}

	/**
	 * Fills a colour table (ARGB) over the whole range, entry i for the value min + i · delta. All entries
	 * are opaque unless hiding, where entries outside the shown range are transparent.
	 */
	public void makeColors(int[] colors, boolean hideOutsideRange) {
		FloatRange shown = variable.getSettings().getEffectiveRange();
		float value = variable.getSettings().getMaxRange().min();
		float delta = getDeltaValue(colors.length);
		for (int i = 0; i < colors.length; i++, value += delta) {
			int alpha = hideOutsideRange && !shown.contains(value) ? 0 : 0xff000000;
			colors[i] = alpha | getRGB(value);
		}
	}
}
