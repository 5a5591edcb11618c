/*
 * Paints the paths built by EchogramSampleOverlay: unselected squares filled dull red, selected
 * squares filled green, then the marker circle stroked orange.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.Objects;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay.TransformedDisplayData;

final class SampleDisplayData extends TransformedDisplayData {
	private final Path2D unselectedArea;
	private final Path2D selectedArea;
	private final Path2D outline;

	SampleDisplayData(EchogramSampleOverlay overlay, Path2D unselectedArea, Path2D selectedArea, Path2D outline) {
		super(Objects.requireNonNull(overlay));

		this.unselectedArea = unselectedArea;
		this.selectedArea = selectedArea;
		this.outline = outline;
	}

	@Override
	protected void transformedDraw(Graphics2D g2D) {
		// Painting order matters: selected squares come after unselected ones and cover them where
		// they overlap, and the outline goes on top of both.
		g2D.setColor(PlotColors.dullRed);
		g2D.fill(unselectedArea);

		g2D.setColor(PlotColors.green);
		g2D.fill(selectedArea);

		g2D.setColor(PlotColors.orange);
		g2D.setStroke(PlotColors.thickStroke);
		g2D.draw(outline);
	}
}
