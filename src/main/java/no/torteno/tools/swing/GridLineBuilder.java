package no.torteno.tools.swing;

import java.awt.geom.Path2D;

/**
 * Builds the lines of a grid of rectangles: each rectangle's edges, so that the edge between two neighbours shows.
 */
public final class GridLineBuilder {

	private final Path2D path = new Path2D.Double();

	/** Adds the edges of the rectangle with corners (minX, minY) and (maxX, maxY). */
	public void rectangle(double minX, double minY, double maxX, double maxY) {
		path.moveTo(minX, minY);
		path.lineTo(maxX, minY);
		path.lineTo(maxX, maxY);
		path.lineTo(minX, maxY);
		path.closePath();
	}

	/** Returns the lines; they have no current point if no rectangle was added. */
	public Path2D build() {
		return new Path2D.Double(path);
	}
}
