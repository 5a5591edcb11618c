package no.torteno.tools.geo;

import java.awt.geom.Rectangle2D;

import org.jspecify.annotations.Nullable;

/**
 * Collects geographic boxes (longitudes as x, latitudes as y) and gives the box that holds them all.
 */
public final class GeoBoxBuilder {

	private Rectangle2D.@Nullable Double box;

	public void add(Rectangle2D r) {
		if (box == null)
			box = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		else
			box.add(r);
	}

	/** @return the bounding box, or null if nothing was added */
	public Rectangle2D.@Nullable Double build() {
		return box == null ? null : (Rectangle2D.Double) box.clone();
	}
}
