package no.privenix.lsss.api.util;

import java.awt.geom.Point2D;

/**
 * A geographical position in degrees: longitude as x, latitude as y.
 */
public final class GeoPoint extends Point2D.Double {

	public GeoPoint() {
	}

	public GeoPoint(double longitude, double latitude) {
		super(longitude, latitude);
	}

	public double getLongitude() {
		return x;
	}

	public double getLatitude() {
		return y;
	}

	public void setLongitude(double longitude) {
		x = longitude;
	}

	public void setLatitude(double latitude) {
		y = latitude;
	}
}
