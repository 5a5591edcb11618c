/*
 * Shades, over the full overlay height, the horizontal span of each exclusion range that overlaps
 * the shown pings. A change to the echogram area or to the exclusion triggers a recompute. The
 * recompute converts each range's begin and end ping to x once, so drawing only fills the stored
 * rectangles.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.Range;

import org.jspecify.annotations.Nullable;

/**
 * Greys out the pings of the phantom echogram that the plugin's data excludes.
 */
public class ExclusionPhantomOverlay extends BasePhantomOverlay {

	private static final Color EXCLUDED = new Color(128, 128, 128, 90);

	private final PingExclusion exclusion;

	public ExclusionPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram, PingExclusion exclusion) {
		super(info, echogram);
		this.exclusion = exclusion;
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(createRecomputeListener(),
				List.of(getPhantomEchogramModule().getEchogramAreaChangeManager(), exclusion.getChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		EchogramPingSettings ps = getPingSettings();
		if (ps.getPingRange().isEmpty())
			return null;
		int height = getHeight();
		List<Rectangle2D> areas = new ArrayList<>();
		for (Range<PingIndex> r : exclusion.getExclusionRanges()) {
			// Ranges wholly outside the shown pings get no rectangle.
			if (!r.intersects(ps.getPingRange()))
				continue;
			float x1 = ps.pingIndexToX(r.begin());
			float x2 = ps.pingIndexToX(r.end());
			// At least one pixel wide, so a range whose begin and end map to the same x still
			// shows.
			areas.add(new Rectangle2D.Float(x1, 0, Math.max(1, x2 - x1), height));
		}
		// No overlapping range means no display data at all, not an empty one.
		if (areas.isEmpty())
			return null;
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(EXCLUDED);
				areas.forEach(g::fill);
			}
		};
	}
}
