package no.torteno.lsss.util.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.korona.viewer.AlphaFunction;
import no.torteno.korona.viewer.ColorPanelOverlay;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.range.FloatRange;

/**
 * Draws over a colour bar the opacity of each value, from transparent at the bottom to opaque at the top.
 */
public final class AlphaFunctionOverlay implements ColorPanelOverlay {

	private final AlphaFunction alphaFunction;
	private final ArgChangeManager<Boolean> modifying = new ArgChangeManager<>();
	private volatile FloatRange values = FloatRange.of(-100f, 0f);
	private volatile int length = 1;

	public AlphaFunctionOverlay(TransferFunction transferFunction) {
		this.alphaFunction = transferFunction.getAlphaFunction();
		alphaFunction.getChangeManager().addListener(() -> modifying.notifyListeners(false));
	}

	/** Tells, with false once it is done, each time the opacities change. */
	public ArgChangeManager<Boolean> getModifyingChangeManager() {
		return modifying;
	}

	/** The value at a position along the bar, as last drawn. */
	public float yToValue(int position) {
		FloatRange v = values;
		return v.min() + (v.max() - v.min()) * position / Math.max(length, 1);
	}

	@Override
	public void paint(Graphics2D g, int width, int height, FloatRange values) {
		this.values = values;
		this.length = width;
		Path2D.Float curve = new Path2D.Float();
		for (int x = 0; x < width; x++) {
			float value = values.min() + (values.max() - values.min()) * x / Math.max(width, 1);
			float y = (1 - alphaFunction.getAlpha(value)) * (height - 1);
			if (x == 0)
				curve.moveTo(x, y);
			else
				curve.lineTo(x, y);
		}
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(2));
		g.draw(curve);
	}
}
