/*
 * Draws a dashed magenta line across the phantom echogram at the minimum and at the maximum depth
 * of the school analysis module's grow parameters, each only when its use flag is set. The lines
 * are rebuilt whenever the echogram area or the analysis configuration changes, so their y
 * positions follow the current depth-to-pixel mapping.
 */
package no.torteno.promus.lsss.gui.phantom.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Draws the upper and the lower depth limit of school growing across the phantom echogram, where they are used.
 */
public final class PromusDepthLimitsPhantomOverlay extends BasePhantomOverlay {

	/**
	 * Dashes of 6 pixels with gaps of 4, starting with a dash at phase 0.
	 */
	private static final BasicStroke DASHED = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
			new float[] {6, 4}, 0);

	public PromusDepthLimitsPhantomOverlay(ModuleInfo<PromusPlugin> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	/**
	 * The module is looked up on each call rather than kept in a field.
	 */
	private PromusSchoolAnalysisModule analysis() {
		return getModuleManager().getModule(PromusSchoolAnalysisModule.class);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// Either source firing leads to a new call of recomputeDisplayData.
		registry.add(createRecomputeListener(),
				List.of(getPhantomEchogramModule().getEchogramAreaChangeManager(), analysis().getConfigChanges()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		// With both flags set the list holds the minimum and then the maximum; with neither it
		// stays empty and no lines are drawn.
		GrowParameters parameters = analysis().getGrowParameters();
		List<Float> depths = new ArrayList<>();
		if (parameters.useMinDepthLimit.getBooleanValue()) {
			depths.add(parameters.depthRange.getValue().min());
		}
		if (parameters.useMaxDepthLimits.getBooleanValue()) {
			depths.add(parameters.depthRange.getValue().max());
		}
		// Both ends of a line share the same y, from the current depth-to-y mapping, and it runs
		// from x 0 to the overlay width.
		List<Line2D> lines = depths.stream()
				.map(depth -> (Line2D) new Line2D.Float(0, getZSettings().zToY(depth), getWidth(), getZSettings().zToY(depth)))
				.toList();
		return lines.isEmpty() ? null : new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(Color.MAGENTA);
				g.setStroke(DASHED);
				lines.forEach(g::draw);
			}

			@Override
			public boolean intersects(Rectangle2D region) {
				// Hit testing checks only the lines themselves, not the space between them.
				return lines.stream().anyMatch(line -> line.intersects(region));
			}
		};
	}
}
