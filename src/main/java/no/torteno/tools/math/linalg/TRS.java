package no.torteno.tools.math.linalg;

/**
 * An immutable similarity transform: a point p maps to {@code translation + scaling * rotation * p}.
 */
public record TRS(Vec3 translation, Matrix3 rotation, float scaling) implements Transform {

	public static final TRS IDENTITY = new TRS(Vec3.ZERO, Matrix3.IDENTITY, 1);

	public TRS(Vec3 translation, Matrix3 rotation) {
		this(translation, rotation, 1);
	}

	/** A translation only. */
	public TRS(Vec3 translation) {
		this(translation, Matrix3.IDENTITY, 1);
	}

	@Override
	public Vec3 transformPoint(Vec3 p) {
		return translation.plus(rotation.multiply(p).times(scaling));
	}

	/** Transforms the point (x, y, 0). */
	public Vec3 transformPoint(Vec2 p) {
		return transformPoint(p.toVec3());
	}

	/** The z component of {@code transformPoint(p)}. */
	public float transformPointGetZ(Vec3 p) {
		return translation.z() + scaling * rotation.multiplyGetZ(p);
	}

	/** The inverse mapping of {@link #transformPoint(Vec3)}. */
	public Vec3 untransformPoint(Vec3 p) {
		return inverse().transformPoint(p);
	}

	public TRS inverse() {
		Matrix3 inv = rotation.inverse();
		float s = 1 / scaling;
		return new TRS(inv.multiply(translation).times(-s), inv, s);
	}

	/** The transform that applies {@code other} first and then this. */
	public TRS multiply(TRS other) {
		return new TRS(transformPoint(other.translation), rotation.multiply(other.rotation), scaling * other.scaling);
	}

	/** This transform followed by a scaling about the given point. */
	public TRS scale(float factor, Vec3 center) {
		return new TRS(center.plus(translation.minus(center).times(factor)), rotation, scaling * factor);
	}

	/** This transform followed by a rotation about the given point. */
	public TRS rotate(Matrix3 r, Vec3 center) {
		return new TRS(center.plus(r.multiply(translation.minus(center))), r.multiply(rotation), scaling);
	}

	/** This transform followed by a translation. */
	public TRS translate(Vec3 offset) {
		return new TRS(translation.plus(offset), rotation, scaling);
	}

	public Matrix4 toMatrix4() {
		return Matrix4.of(rotation, scaling, translation);
	}
}
