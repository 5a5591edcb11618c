package no.torteno.tools.swing.linestrip;

import no.privenix.lsss.api.util.LineStripBuilder;

/**
 * Passes on each line strip moved sideways by a distance, along the left normal of the direction between each
 * point's neighbours.
 */
public final class ShiftedLineStripBuilder implements LineStripBuilder {

	private final ShiftedBufferedLineStripBuilder shifted;

	/** @param shift the distance to the left of the direction of travel; negative moves to the right */
	public ShiftedLineStripBuilder(LineStripBuilder target, double shift) {
		this.shifted = new ShiftedBufferedLineStripBuilder(target, shift, 1);
	}

	@Override
	public void addPoint(double x, double y) {
		shifted.addPoint(x, y);
	}

	@Override
	public void endLineStrip() {
		shifted.endLineStrip();
	}
}
