package no.torteno.tools.geo;

import java.awt.geom.Point2D;
import java.util.Locale;

import no.privenix.lsss.api.util.GeoPoint;

/**
 * Local flat-earth approximations on the WGS84 ellipsoid: offsets in meters (x east, y north) between geographic
 * positions near each other, and the lengths of a degree of longitude and latitude.
 */
public final class Earth {

	private Earth() {
	}

	/** @return meters per degree of longitude (x) and of latitude (y) at the position */
	public static GeoPoint getMetersPerGeoDegree(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitude());
		double perLat = 111132.92 - 559.82 * Math.cos(2 * lat) + 1.175 * Math.cos(4 * lat) - 0.0023 * Math.cos(6 * lat);
		double perLon = 111412.84 * Math.cos(lat) - 93.5 * Math.cos(3 * lat) + 0.118 * Math.cos(5 * lat);
		return new GeoPoint(perLon, perLat);
	}

	/** @return degrees of longitude (x) and of latitude (y) per meter at the position */
	public static GeoPoint getGeoDegreesPerMeter(GeoPoint p) {
		GeoPoint m = getMetersPerGeoDegree(p);
		return new GeoPoint(1 / m.getLongitude(), 1 / m.getLatitude());
	}

	/** @return the offset in meters (x east, y north) from one position to the other */
	public static Point2D.Double getApproximateOffset(GeoPoint from, GeoPoint to) {
		GeoPoint m = getMetersPerGeoDegree(new GeoPoint(from.getLongitude(), (from.getLatitude() + to.getLatitude()) / 2));
		double dLon = to.getLongitude() - from.getLongitude();
		dLon -= 360 * Math.rint(dLon / 360);
		return new Point2D.Double(dLon * m.getLongitude(), (to.getLatitude() - from.getLatitude()) * m.getLatitude());
	}

	/** @return the distance in meters between the positions */
	public static double getApproximateDistance(GeoPoint a, GeoPoint b) {
		Point2D p = getApproximateOffset(a, b);
		return Math.hypot(p.getX(), p.getY());
	}

	/** @return the position at the offset in meters (x east, y north) from the origin */
	public static GeoPoint getApproximateGeoPoint(GeoPoint origin, Point2D offset) {
		GeoPoint m = getMetersPerGeoDegree(origin);
		double lat = origin.getLatitude() + offset.getY() / m.getLatitude();
		m = getMetersPerGeoDegree(new GeoPoint(origin.getLongitude(), (origin.getLatitude() + lat) / 2));
		double lon = origin.getLongitude() + offset.getX() / m.getLongitude();
		return new GeoPoint(lon - 360 * Math.rint(lon / 360), lat);
	}

	/** @return for example "60.3912 N, 5.3221 E" with the format given for each number */
	public static String formatGeoPoint(GeoPoint p, String numberFormat) {
		double lat = p.getLatitude(), lon = p.getLongitude();
		return String.format(Locale.ROOT, numberFormat, Math.abs(lat)) + (lat < 0 ? " S, " : " N, ")
				+ String.format(Locale.ROOT, numberFormat, Math.abs(lon)) + (lon < 0 ? " W" : " E");
	}
}
