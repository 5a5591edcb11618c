package no.torteno.tools.geo;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.privenix.lsss.api.util.GeoPoint;

/**
 * Maps geographic positions onto the pixels of a north-up map in the Mercator projection.
 */
public final class GeoTransform {

	private final AffineTransform mercatorToPixel;

	/**
	 * @param geoRect the map area: longitudes as x, latitudes as y
	 * @param pixelRect the pixels it covers, the west edge at min x and the north edge at min y
	 */
	public GeoTransform(Rectangle2D geoRect, Rectangle2D pixelRect) {
		double top = mercatorY(geoRect.getMaxY()), bottom = mercatorY(geoRect.getMinY());
		mercatorToPixel = new AffineTransform();
		mercatorToPixel.translate(pixelRect.getMinX(), pixelRect.getMinY());
		mercatorToPixel.scale(pixelRect.getWidth() / geoRect.getWidth(), pixelRect.getHeight() / (bottom - top));
		mercatorToPixel.translate(-geoRect.getMinX(), -top);
	}

	/** @return the Mercator ordinate of the latitude, in degrees at the equator */
	static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.clamp(latitude, -89.9, 89.9));
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + lat / 2)));
	}

	public Point2D geoToPix(GeoPoint p) {
		Point2D.Double r = new Point2D.Double();
		geoToPix(p, r);
		return r;
	}

	/** Writes the pixel position of the geographic position to dest. */
	public void geoToPix(GeoPoint p, Point2D dest) {
		dest.setLocation(p.getLongitude(), mercatorY(p.getLatitude()));
		mercatorToPixel.transform(dest, dest);
	}

	/** @return the pixel rectangle of the geographic rectangle (longitudes as x, latitudes as y) */
	public Rectangle2D geoToPix(Rectangle2D geo) {
		Point2D a = geoToPix(new GeoPoint(geo.getMinX(), geo.getMinY()));
		Point2D b = geoToPix(new GeoPoint(geo.getMaxX(), geo.getMaxY()));
		Rectangle2D.Double r = new Rectangle2D.Double(a.getX(), a.getY(), 0, 0);
		r.add(b);
		return r;
	}
}
