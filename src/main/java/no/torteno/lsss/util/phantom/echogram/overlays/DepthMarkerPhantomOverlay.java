/*
 * Draws faint horizontal lines at evenly spaced depths between the module's top and bottom depth,
 * each labelled in whole metres near the right edge. Each change of the echogram area triggers a
 * recompute, which reads the depth range and overlay size once and captures them in the returned
 * display data, so drawing uses that snapshot.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramHostModule;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Lines at round depths across the phantom echogram, with their depths.
 */
public final class DepthMarkerPhantomOverlay extends BasePhantomOverlay {

	public DepthMarkerPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(createRecomputeListener(), List.of(getPhantomEchogramModule().getEchogramAreaChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		float top = getPhantomEchogramModule().topDepth.getFloatValue();
		float bottom = getPhantomEchogramModule().bottomDepth.getFloatValue();
		int width = getWidth();
		int height = getHeight();
		// An empty or inverted depth range or a zero-height area gives no display data, and this
		// also keeps the divisions by bottom - top below from being by zero.
		if (bottom <= top || height <= 0)
			return null;
		double delta = EchogramHostModule.gridStep(bottom - top);
		// First grid depth at or below the top: with top 13 m and a step of 5 m, ceil(2.6) * 5
		// gives 15 m.
		double first = Math.ceil(top / delta) * delta;
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(new Color(0, 0, 0, 60));
				for (double d = first; d <= bottom; d += delta) {
					// Depth maps linearly to pixels: 15 m in 10..30 m on 200 pixels gives y = 5 /
					// 20 * 200 = 50.
					int y = (int) Math.round((d - top) / (bottom - top) * height);
					g.drawLine(0, y, width, y);
				}
			}

			@Override
			public void drawText(Graphics2D g) {
				g.setColor(Color.DARK_GRAY);
				for (double d = first; d <= bottom; d += delta) {
					int y = (int) Math.round((d - top) / (bottom - top) * height);
					g.drawString(Math.round(d) + " m", width - 48, y - 2);
				}
			}
		};
	}
}
