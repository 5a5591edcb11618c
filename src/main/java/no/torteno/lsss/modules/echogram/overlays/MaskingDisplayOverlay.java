/*
 * Marks the ping ranges stored in this session as a green strip along the top of the echogram. It
 * recomputes when the echogram area, the show-stored-masking action or the stored ranges change.
 * The result is null when the action is off or when no stored range overlaps the pings shown.
 */
package no.torteno.lsss.modules.echogram.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Marks, along the top of the echogram, the ping ranges that interpretation stored to the database in this
 * session, while stored interpretation is shown.
 */
public final class MaskingDisplayOverlay extends BaseEchogramOverlay {

	/** The colour of what is stored in the database. */
	public static final Color STORED_COLOR = new Color(0, 160, 0, 110);

	/**
	 * Height of the strip in pixels, measured down from the top of the canvas.
	 */
	private static final float HEIGHT = 6;

	public MaskingDisplayOverlay(ModuleInfo<?> info, EchogramModule echogram) {
		super(info, echogram);
	}

	private InterpretationModule interpretation() {
		return getModuleManager().getModule(InterpretationModule.class);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// One recompute listener serves all three sources.
		registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(),
				getLSSS().getActions().showStoredMasking.getChangeManager(), interpretation().getStoredChanges()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		if (!getLSSS().getActions().showStoredMasking.get())
			return null;
		EchogramPingSettings ps = getPingSettings();
		// Pixel positions are fixed when computed and do not follow later pans; any change of
		// range, depth or size recomputes them through the echogram area manager.
		List<float[]> spans = interpretation().getStoredRanges().stream()
				.filter(r -> !r.isEmpty() && r.intersects(ps.getPingRange()))
				.map(r -> new float[] { ps.pingIndexToX(r.begin()), ps.pingIndexToX(r.end()) }).toList();
		if (spans.isEmpty())
			return null;
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(STORED_COLOR);
				for (float[] span : spans)
					g.fill(new java.awt.geom.Rectangle2D.Float(span[0], 0, Math.max(1, span[1] - span[0]), HEIGHT));
			}
		};
	}
}
