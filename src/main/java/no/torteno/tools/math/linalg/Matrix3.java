/*
 * Builds 3x3 rotation matrices from an axis and angle or from three column vectors, composes them,
 * applies them to vectors and inverts them. Elements sit row-major in a nine-float array that no
 * method changes after construction, so every operation returns a new matrix.
 */
package no.torteno.tools.math.linalg;

/**
 * An immutable 3x3 matrix of floats, used mostly for rotations.
 */
public final class Matrix3 {

	static final Matrix3 IDENTITY = new Matrix3(new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1});

	/** Row-major elements. */
	private final float[] m;

	private Matrix3(float[] rowMajor) {
		this.m = rowMajor;
	}

	/**
	 * @return the right-handed rotation by the angle (degrees) about the axis
	 */
	public static Matrix3 createRotation(double angleDegrees, Vec3 axis) {
		// Normalizing the axis first makes any nonzero length give the same rotation; the entries
		// below follow Rodrigues' formula with t = 1 - cos.
		Vec3 u = axis.unit();
		double a = Math.toRadians(angleDegrees);
		float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1 - c;
		float x = u.x(), y = u.y(), z = u.z();
		return new Matrix3(new float[] {
				t * x * x + c, t * x * y - s * z, t * x * z + s * y,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c});
	}

	public static Matrix3 ofColumns(Vec3 c0, Vec3 c1, Vec3 c2) {
		// Each argument becomes a column, so get(1, 0) is c0.y().
		return new Matrix3(new float[] {c0.x(), c1.x(), c2.x(), c0.y(), c1.y(), c2.y(), c0.z(), c1.z(), c2.z()});
	}

	float get(int row, int col) {
		return m[row * 3 + col];
	}

	public Matrix3 multiply(Matrix3 o) {
		float[] r = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				r[i * 3 + j] = m[i * 3] * o.m[j] + m[i * 3 + 1] * o.m[3 + j] + m[i * 3 + 2] * o.m[6 + j];
		return new Matrix3(r);
	}

	public Vec3 multiply(Vec3 v) {
		return new Vec3(row(0, v), row(1, v), row(2, v));
	}

	/** The y component of {@code multiply(v)}. */
	public float multiplyGetY(Vec3 v) {
		return row(1, v);
	}

	/** The z component of {@code multiply(v)}. */
	public float multiplyGetZ(Vec3 v) {
		return row(2, v);
	}

	private float row(int i, Vec3 v) {
		return m[i * 3] * v.x() + m[i * 3 + 1] * v.y() + m[i * 3 + 2] * v.z();
	}

	public Matrix3 inverse() {
		double a = m[0], b = m[1], c = m[2], d = m[3], e = m[4], f = m[5], g = m[6], h = m[7], k = m[8];
		// Cofactor expansion along the first row, in double; only an exactly zero determinant
		// throws.
		double det = a * (e * k - f * h) - b * (d * k - f * g) + c * (d * h - e * g);
		if (det == 0)
			throw new ArithmeticException("Singular matrix");
		// The adjugate, row-major; for a diagonal 2, 2, 2 the determinant is 8 and the adjugate's
		// diagonal is 4, giving 0.5.
		double[] r = {e * k - f * h, c * h - b * k, b * f - c * e,
				f * g - d * k, a * k - c * g, c * d - a * f,
				d * h - e * g, b * g - a * h, a * e - b * d};
		float[] out = new float[9];
		for (int i = 0; i < 9; i++)
			out[i] = (float) (r[i] / det);
		return new Matrix3(out);
	}
}
