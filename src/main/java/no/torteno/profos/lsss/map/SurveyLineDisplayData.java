package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.Objects;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay.TransformedDisplayData;
import no.torteno.tools.swing.GuiUtils;

/**
 * Draws the prebuilt survey line path in orange with the thin stroke.
 */
final class SurveyLineDisplayData extends TransformedDisplayData {
	private final Path2D path;

	SurveyLineDisplayData(SurveyLineOverlay overlay, Path2D path) {
		// The overlay must be non-null; the path is stored as given.
		super(Objects.requireNonNull(overlay));

		this.path = path;
	}

	@Override
	public void transformedDraw(Graphics2D g2D) {
		g2D.setColor(PlotColors.orange);
		g2D.setStroke(GuiUtils.STROKE_1);
		g2D.draw(path);
	}
}
