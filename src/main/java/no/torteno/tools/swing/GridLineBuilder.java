package no.torteno.tools.swing;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Builds the outline of a union of rectangles of grid cells; shared edges disappear.
 */
public final class GridLineBuilder {

	private final Area area = new Area();

	/** Adds the cells from (minX, minY) to (maxX, maxY), both included. */
	public void rectangle(double minX, double minY, double maxX, double maxY) {
		area.add(new Area(new Rectangle2D.Double(minX, minY, maxX - minX + 1, maxY - minY + 1)));
	}

	/** Returns the outline; it has no current point if no cell was added. */
	public Path2D build() {
		return new Path2D.Double(area);
	}
}
