/*
 * Writes the phantom channel shown, or that there is no phantom data, in the top left corner, and
 * rewrites it when the host echogram's area changes.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Writes which phantom channel is shown in the top left corner.
 */
public final class ChannelInfoPhantomOverlay extends BasePhantomOverlay {

	public ChannelInfoPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// While the host is enabled its area changes also carry the settings' changes, so a new
		// channel or new phantom data rewrites the text.
		registry.add(createRecomputeListener(), List.of(getPhantomEchogramModule().getEchogramAreaChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		// Read once here, so the text stays fixed until the next recompute.
		String text = getPhantomEchogramSettings().getChannelDescription();
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
			}

			@Override
			public void drawText(Graphics2D g) {
				g.setColor(Color.DARK_GRAY);
				g.drawString(text, 36, 14);
			}
		};
	}
}
