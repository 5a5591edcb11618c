/*
 * Immutable 3D float vector arithmetic: every operation builds a new instance, and the Point2D and
 * GeoPoint constructors and toVec2/toPoint convert to and from 2D, dropping or zeroing z.
 */
package no.torteno.tools.math.linalg;

import java.awt.geom.Point2D;

import no.privenix.lsss.api.util.GeoPoint;

/**
 * An immutable 3D vector or point of floats.
 */
public record Vec3(float x, float y, float z) {

	public static final Vec3 ZERO = new Vec3(0, 0, 0);

	/** The point (x, y, 0). */
	public Vec3(Point2D p) {
		// The double coordinates are narrowed to float.
		this((float) p.getX(), (float) p.getY(), 0);
	}

	/** The point (longitude, latitude, 0). */
	public Vec3(GeoPoint p) {
		this((float) p.getX(), (float) p.getY(), 0);
	}

	public Vec3 plus(Vec3 v) {
		return new Vec3(x + v.x, y + v.y, z + v.z);
	}

	public Vec3 plus(float dx, float dy, float dz) {
		return new Vec3(x + dx, y + dy, z + dz);
	}

	public Vec3 minus(Vec3 v) {
		return new Vec3(x - v.x, y - v.y, z - v.z);
	}

	public Vec3 times(float s) {
		return new Vec3(x * s, y * s, z * s);
	}

	/** Multiplies component by component. */
	public Vec3 times(Vec3 v) {
		// Delegates to the three-float overload so both component-wise products share one formula.
		return times(v.x, v.y, v.z);
	}

	/** Multiplies component by component. */
	public Vec3 times(float sx, float sy, float sz) {
		return new Vec3(x * sx, y * sy, z * sz);
	}

	public Vec3 div(float s) {
		return new Vec3(x / s, y / s, z / s);
	}

	public float dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public Vec3 cross(Vec3 v) {
		// Standard right-handed cross product; for example, (1,0,0) × (0,1,0) gives (0,0,1).
		return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float length() {
		// The square root is taken in double and narrowed back to float.
		return (float) Math.sqrt(dot(this));
	}

	/** This vector scaled to length 1. */
	public Vec3 unit() {
		// A zero vector has length 0, so each component becomes 0/0 = NaN rather than raising an
		// error.
		return div(length());
	}

	public Vec3 abs() {
		return new Vec3(Math.abs(x), Math.abs(y), Math.abs(z));
	}

	public Vec2 toVec2() {
		return new Vec2(x, y);
	}

	public Point2D.Double toPoint() {
		return new Point2D.Double(x, y);
	}
}
