package no.torteno.tools.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import no.privenix.lsss.api.util.GeoPoint;

import org.junit.jupiter.api.Test;

/**
 * Distances and offsets between nearby positions.
 */
class EarthTest {

	@Test
	void distancesAndOffsets() {
		// Longitude first: adding 1/60 to the second value moves one minute of latitude.
		GeoPoint bergen = new GeoPoint(5.3, 60.4);
		// A minute of latitude is about a nautical mile
		assertEquals(1852, Earth.getApproximateDistance(bergen, new GeoPoint(5.3, 60.4 + 1 / 60.0)), 5);
		// A degree of longitude at 60 degrees north is about half of one at the equator
		assertEquals(55800, Earth.getApproximateDistance(new GeoPoint(5, 60), new GeoPoint(6, 60)), 100);
		// An offset of (1000, -2000) m out and back must come within 1 cm.
		GeoPoint p = Earth.getApproximateGeoPoint(bergen, new Point2D.Double(1000, -2000));
		Point2D back = Earth.getApproximateOffset(bergen, p);
		assertEquals(1000, back.getX(), 0.01);
		assertEquals(-2000, back.getY(), 0.01);
	}
}
