/*
 * Draws the transect arrows built by TransectOverlay: red for unselected schools first, then green
 * for selected ones, so selected arrows stay on top.
 */
package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.Objects;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay.TransformedDisplayData;
import no.torteno.tools.swing.GuiUtils;

final class TransectDisplayData extends TransformedDisplayData {
	private final Path2D unselectedPath;
	private final Path2D selectedPath;
	private final boolean thickStroke;

	TransectDisplayData(TransectOverlay overlay, Path2D unselectedPath, Path2D selectedPath, boolean thickStroke) {
		super(Objects.requireNonNull(overlay));

		this.unselectedPath = unselectedPath;
		this.selectedPath = selectedPath;
		this.thickStroke = thickStroke;
	}

	@Override
	public void transformedDraw(Graphics2D g2D) {
		// thickStroke is true when fewer than 1000 arrows were drawn in total; larger sets use a
		// one-pixel stroke.
		g2D.setStroke(thickStroke ? GuiUtils.STROKE_2 : GuiUtils.STROKE_1);

		g2D.setColor(PlotColors.red);
		g2D.draw(unselectedPath);

		g2D.setColor(PlotColors.green);
		g2D.draw(selectedPath);
	}
}
