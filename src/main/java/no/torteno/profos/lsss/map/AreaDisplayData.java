/*
 * Holds the pixel paths and labels built by AbstractMapAreaOverlay and paints them: box outlines
 * in transformedDraw, school numbers in drawText.
 */
package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Objects;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay.TransformedDisplayData;
import no.torteno.tools.swing.GuiText;
import no.torteno.tools.swing.GuiUtils;

final class AreaDisplayData extends TransformedDisplayData {
	private final Path2D.Float unselectedPath;
	private final Path2D.Float selectedPath;
	private final List<GuiText> labels;
	private final boolean thickStroke;
	/**
	 * Kept so that transformedDraw can use the owning overlay's solid or dashed stroke.
	 */
	final AbstractMapAreaOverlay owner;

	AreaDisplayData(
			AbstractMapAreaOverlay overlay,
			Path2D.Float unselectedPath,
			Path2D.Float selectedPath,
			List labels,
			boolean thickStroke) {
		super(Objects.requireNonNull(overlay));
		owner = overlay;

		this.unselectedPath = unselectedPath;
		this.selectedPath = selectedPath;
		this.labels = labels;
		this.thickStroke = thickStroke;
	}

	@Override
	public void transformedDraw(Graphics2D g2D) {
		// thickStroke is true when fewer than 1000 boxes were collected; otherwise a one-pixel
		// stroke is used.
		g2D.setStroke(thickStroke ? owner.stroke : GuiUtils.STROKE_1);

		g2D.setColor(PlotColors.red);
		g2D.draw(unselectedPath);

		// Selected boxes are drawn after unselected ones, so green covers red where outlines
		// coincide.
		g2D.setColor(PlotColors.green);
		g2D.draw(selectedPath);
	}

	@Override
	public void drawText(Graphics2D g2D) {
		GuiUtils.draw(g2D, labels);
	}
}
