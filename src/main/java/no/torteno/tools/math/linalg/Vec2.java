/*
 * Immutable 2D float vector: each operation returns a new instance, and toVec3 lifts it to z = 0.
 */
package no.torteno.tools.math.linalg;

import java.awt.geom.Point2D;

/**
 * An immutable 2D vector or point of floats.
 */
public record Vec2(float x, float y) {

	public Vec2(Point2D p) {
		// Narrows the double coordinates to float, so precision beyond float is lost.
		this((float) p.getX(), (float) p.getY());
	}

	public Vec2 plus(Vec2 v) {
		return new Vec2(x + v.x, y + v.y);
	}

	public Vec2 minus(Vec2 v) {
		return new Vec2(x - v.x, y - v.y);
	}

	public Vec2 minus(float dx, float dy) {
		return new Vec2(x - dx, y - dy);
	}

	public Vec2 times(float s) {
		return new Vec2(x * s, y * s);
	}

	public Vec2 div(float s) {
		// Follows float division, so s = 0 yields infinite or NaN components rather than an
		// exception.
		return new Vec2(x / s, y / s);
	}

	/** The point (x, y, 0). */
	public Vec3 toVec3() {
		return new Vec3(x, y, 0);
	}
}
