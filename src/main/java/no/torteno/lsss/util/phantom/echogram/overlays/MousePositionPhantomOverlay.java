/*
 * Draws a magenta vertical line at the ping the mouse points to and a horizontal line at the depth
 * it points to, both taken from the shared mouseover state. A change to that ping, that depth or
 * the echogram area triggers a recompute. Either line is drawn alone when only its value is known.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.framework.Mouseover;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * A cross-hair at the ping and depth where the mouse points in any view of LSSS.
 */
public final class MousePositionPhantomOverlay extends BasePhantomOverlay {

	public MousePositionPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		Mouseover mouse = getInterpretationSettings().mouseover();
		registry.add(createRecomputeListener(), List.of(getPhantomEchogramModule().getEchogramAreaChangeManager(),
				mouse.pingIndex(), mouse.depth()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		Mouseover mouse = getInterpretationSettings().mouseover();
		PingIndex ping = mouse.getPingIndex();
		Float depth = mouse.getDepth();
		// With neither value known there is nothing to draw.
		if (ping == null && depth == null)
			return null;
		// The ping's NT date is shifted by the phantom settings' offset to place it on this
		// echogram's time axis; the 0 used for a null ping is never converted, since x is then
		// NaN.
		long ntDate = ping == null ? 0 : ping.getNTDate() - getPhantomEchogramSettings().getNTDateOffset();
		float x = ping == null ? Float.NaN : getPingSettings().ntDateToX(ntDate);
		float y = depth == null ? Float.NaN : getZSettings().zToY(depth);
		int width = getWidth();
		int height = getHeight();
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(Color.MAGENTA);
				g.setStroke(new BasicStroke(1));
				// NaN marks a missing value, so its line is skipped.
				if (!Float.isNaN(x))
					g.draw(new Line2D.Float(x, 0, x, height));
				if (!Float.isNaN(y))
					g.draw(new Line2D.Float(0, y, width, y));
			}
		};
	}
}
