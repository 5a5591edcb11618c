package no.torteno.tools.swing.linestrip;

import java.awt.geom.Path2D;

import no.privenix.lsss.api.util.LineStripBuilder;

/**
 * Appends line strips to a path: a move to the first point of each strip, lines to the others.
 */
public final class PathLineStripBuilder implements LineStripBuilder {

	private final Path2D path;
	private boolean newStrip = true;

	public PathLineStripBuilder(Path2D path) {
		this.path = path;
	}

	@Override
	public void addPoint(double x, double y) {
		if (newStrip) {
			path.moveTo(x, y);
			newStrip = false;
		} else {
			path.lineTo(x, y);
		}
	}

	@Override
	public void endLineStrip() {
		newStrip = true;
	}
}
