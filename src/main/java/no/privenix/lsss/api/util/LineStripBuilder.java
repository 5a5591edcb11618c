package no.privenix.lsss.api.util;

/**
 * Receives the points of connected line strips one by one; ending a strip starts a new one with the next point.
 */
public interface LineStripBuilder {

	void addPoint(double x, double y);

	/** Adds a geographical point, its longitude as x and its latitude as y. */
	default void addPoint(GeoPoint p) {
		addPoint(p.getLongitude(), p.getLatitude());
	}

	void endLineStrip();
}
