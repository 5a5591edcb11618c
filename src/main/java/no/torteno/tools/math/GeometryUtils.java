package no.torteno.tools.math;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Coordinate conversions and measures of simple shapes. Spherical coordinates are (range, theta, phi) with
 * theta the azimuth from x towards y and phi the angle from the z axis, in radians.
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * An angle (radians) with its sine and cosine computed once.
	 */
	public record TrigAngle(double angle, double sin, double cos) {

		public TrigAngle(double angle) {
			this(angle, Math.sin(angle), Math.cos(angle));
		}

		public TrigAngle plus(TrigAngle o) {
			return new TrigAngle(angle + o.angle, sin * o.cos + cos * o.sin, cos * o.cos - sin * o.sin);
		}

		public TrigAngle minus(TrigAngle o) {
			return new TrigAngle(angle - o.angle, sin * o.cos - cos * o.sin, cos * o.cos + sin * o.sin);
		}
	}

	public static Vec3 sphericalToCartesian(double range, double theta, double phi) {
		return sphericalTrigToCartesian(range, new TrigAngle(theta), new TrigAngle(phi));
	}

	public static Vec3 sphericalTrigToCartesian(double range, TrigAngle theta, TrigAngle phi) {
		return new Vec3((float) (range * phi.sin() * theta.cos()), (float) (range * phi.sin() * theta.sin()),
				(float) (range * phi.cos()));
	}

	/** @return (range, theta, phi) of the point */
	public static Vec3 cartesianToSpherical(Vec3 p) {
		double r = p.length();
		double phi = r == 0 ? 0 : Math.acos(Math.clamp(p.z() / r, -1, 1));
		return new Vec3((float) r, (float) Math.atan2(p.y(), p.x()), (float) phi);
	}

	/** @return the point at the range along the angle (radians) from the x axis towards y */
	public static Vec2 polarToCartesian(double range, double angle) {
		return new Vec2((float) (range * Math.cos(angle)), (float) (range * Math.sin(angle)));
	}

	/** @return where the (infinite) lines through the two segments cross, or null if they are parallel */
	public static Point2D.@Nullable Double getIntersection(Line2D a, Line2D b) {
		double dx1 = a.getX2() - a.getX1(), dy1 = a.getY2() - a.getY1();
		double dx2 = b.getX2() - b.getX1(), dy2 = b.getY2() - b.getY1();
		double det = dx1 * dy2 - dy1 * dx2;
		if (det == 0)
			return null;
		double t = ((b.getX1() - a.getX1()) * dy2 - (b.getY1() - a.getY1()) * dx2) / det;
		return new Point2D.Double(a.getX1() + t * dx1, a.getY1() + t * dy1);
	}

	/**
	 * @return the surface of a sphere of the given volume divided by the given surface: 1 for a sphere, less for
	 *         any other shape
	 */
	public static double getSphereCompactness(double volume, double surface) {
		return Math.cbrt(Math.PI) * Math.pow(6 * volume, 2.0 / 3) / surface;
	}

	public static float boxVolume(Vec3 extent) {
		return extent.x() * extent.y() * extent.z();
	}

	public static float boxSurface(Vec3 extent) {
		return 2 * (extent.x() * extent.y() + extent.y() * extent.z() + extent.z() * extent.x());
	}
}
