/*
 * Renders the selected channel's phantom data into an image the size of the overlay, and rebuilds
 * it whenever the echogram area changes. Each pixel column takes the ping closest to its x. Each
 * row maps linearly to a depth between top and bottom depth, and that depth picks one sample of
 * the ping's log Sv. The sample's value picks a colour from a stepped scale.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * The echogram image of the phantom data: the Sv of the chosen channel, coloured from -80 dB to -30 dB.
 */
public final class EchogramImagePhantomOverlay extends BasePhantomOverlay {

	private static final float MIN_DB = -80;
	private static final float MAX_DB = -30;
	/**
	 * Colours from lowest to highest Sv; color() rounds onto one of these entries, so their count
	 * sets the number of bands.
	 */
	private static final Color[] SCALE = { new Color(0x9F9F9F), new Color(0x0000FF), new Color(0x00C000),
			new Color(0xFFFF00), new Color(0xFF8000), new Color(0xFF0000), new Color(0x800000) };

	public EchogramImagePhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(createRecomputeListener(), List.of(getPhantomEchogramModule().getEchogramAreaChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		int width = getWidth();
		int height = getHeight();
		DataFileSet data = getPhantomEchogramSettings().getDataFileSet();
		EchogramPingSettings ps = getPingSettings();
		if (width <= 0 || height <= 0 || data.isEmpty() || ps.getPingRange().isEmpty())
			return null;
		int channel = getPhantomEchogramSettings().channel.getIntValue();
		float top = getPhantomEchogramModule().topDepth.getFloatValue();
		float span = getPhantomEchogramModule().bottomDepth.getFloatValue() - top;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++) {
			PingIndex index = ps.xToClosestPingIndex(x);
			// Columns with no ping, or with no power data for the channel, stay transparent.
			if (index == null)
				continue;
			Ping ping = data.getPing(index);
			PowerData power = ping.getPowerData(channel);
			if (power == null)
				continue;
			float[] logSv = power.getLogSv();
			float distance = power.getSampleDistance();
			// A non-positive sample distance skips the whole column instead of dividing by it.
			for (int y = 0; y < height && distance > 0; y++) {
				// Sample for row y: with top 10 m, span 40 m, height 400, y 100 and distance 0.2
				// m, the depth is 20 m and the sample is 100. Rows beyond the ping's samples stay
				// transparent.
				int sample = (int) ((top + span * y / height) / distance);
				if (sample >= 0 && sample < logSv.length)
					image.setRGB(x, y, color(logSv[sample]).getRGB());
			}
		}
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.drawImage(image, 0, 0, null);
			}
		};
	}

	private static Color color(float db) {
		// The negated test makes NaN transparent as well as values below MIN_DB, since any
		// comparison with NaN is false.
		if (!(db >= MIN_DB))
			return new Color(0, 0, 0, 0);
		// Fraction of the range, capped at 1, scaled to indices 0..6 and rounded: -55 dB gives 0.5
		// * 6 = 3, the fourth colour, and anything from -30 dB up gets the last one.
		float f = Math.min(1, (db - MIN_DB) / (MAX_DB - MIN_DB)) * (SCALE.length - 1);
		return SCALE[Math.round(f)];
	}
}
