package no.torteno.lsss.modules.echogram;

import java.awt.Color;
import java.awt.Graphics2D;

import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayHostModule;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/**
 * A module that draws an echogram: depth downwards between its top and bottom depth, which the user zooms.
 */
public abstract class EchogramHostModule extends OverlayHostModule {

	private final float defaultTop;
	private final float defaultBottom;
	public final FloatParameter topDepth;
	public final FloatParameter bottomDepth;

	protected EchogramHostModule(ModuleInfo<?> info, String namePrefix, float top, float bottom) {
		super(info);
		defaultTop = top;
		defaultBottom = bottom;
		topDepth = new FloatParameter(new Name(namePrefix + "TopDepth", "Top depth"), top, Unit.METER);
		bottomDepth = new FloatParameter(new Name(namePrefix + "BottomDepth", "Bottom depth"), bottom, Unit.METER);
	}

	/** Where the depths are drawn, as it is now. */
	public EchogramZSettings getZSettings() {
		EchogramZSettings z = new EchogramZSettings(getHeight());
		z.minZ.setFloatValue(topDepth.getFloatValue());
		z.maxZ.setFloatValue(bottomDepth.getFloatValue());
		return z;
	}

	/** Shows {@code factor} times the depth range, around its centre. */
	public void zoomDepth(float factor) {
		float top = topDepth.getFloatValue();
		float bottom = bottomDepth.getFloatValue();
		float half = (bottom - top) * factor / 2;
		float centre = (top + bottom) / 2;
		topDepth.setFloatValue(Math.max(defaultTop, centre - half));
		bottomDepth.setFloatValue(centre + half);
	}

	/** Shows the default depth range again. */
	public void resetDepthZoom() {
		topDepth.setFloatValue(defaultTop);
		bottomDepth.setFloatValue(defaultBottom);
	}

	/** Draws lines at round depths, with their depths. */
	protected void paintDepthGrid(Graphics2D g, int width) {
		EchogramZSettings z = getZSettings();
		float top = topDepth.getFloatValue();
		float bottom = bottomDepth.getFloatValue();
		float step = gridStep(bottom - top);
		g.setColor(Color.LIGHT_GRAY);
		for (float d = (float) Math.ceil(top / step) * step; d <= bottom; d += step) {
			int y = Math.round(z.zToY(d));
			g.drawLine(0, y, width, y);
			g.drawString(Math.round(d) + " m", 2, y - 2);
		}
	}

	/** A round depth step that gives five to ten grid lines over {@code span}. */
	public static float gridStep(float span) {
		double step = Math.pow(10, Math.floor(Math.log10(Math.max(span, 1e-3) / 5)));
		return (float) (span / step > 25 ? step * 5 : span / step > 10 ? step * 2 : step);
	}
}
