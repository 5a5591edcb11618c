package no.torteno.tools.math.linalg;

import java.nio.ByteBuffer;

/**
 * An immutable 4x4 matrix of floats for affine transforms of homogeneous points and vectors.
 */
public final class Matrix4 {

	public static final Matrix4 IDENTITY = new Matrix4(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});

	/** Row-major elements. */
	private final float[] m;

	private Matrix4(float[] rowMajor) {
		this.m = rowMajor;
	}

	/** The affine matrix {@code [scale * rotation | translation]}. */
	static Matrix4 of(Matrix3 rotation, float scale, Vec3 translation) {
		float[] r = new float[16];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				r[i * 4 + j] = scale * rotation.get(i, j);
		r[3] = translation.x();
		r[7] = translation.y();
		r[11] = translation.z();
		r[15] = 1;
		return new Matrix4(r);
	}

	public static Matrix4 createTranslation(Vec3 t) {
		return of(Matrix3.IDENTITY, 1, t);
	}

	/**
	 * @return the rotation that turns the direction {@code from} into the direction {@code to}
	 */
	public static Matrix4 createRotation(Vec3 from, Vec3 to) {
		Vec3 a = from.unit(), b = to.unit();
		Vec3 axis = a.cross(b);
		double angle = Math.toDegrees(Math.atan2(axis.length(), a.dot(b)));
		if (axis.length() < 1e-6f) {
			if (a.dot(b) > 0)
				return IDENTITY;
			axis = a.cross(Math.abs(a.x()) < 0.9f ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0));
		}
		return of(Matrix3.createRotation(angle, axis), 1, Vec3.ZERO);
	}

	/** Reads 16 floats, row after row. */
	public static Matrix4 readRowWise(ByteBuffer buffer) {
		float[] r = new float[16];
		for (int i = 0; i < 16; i++)
			r[i] = buffer.getFloat();
		return new Matrix4(r);
	}

	/** Writes 16 floats, row after row. */
	public void writeRowWise(ByteBuffer buffer) {
		for (float f : m)
			buffer.putFloat(f);
	}

	/** The elements column after column, as OpenGL takes them. */
	public float[] toColumnWiseArray() {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				r[j * 4 + i] = m[i * 4 + j];
		return r;
	}

	public Matrix4 multiply(Matrix4 o) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				float s = 0;
				for (int k = 0; k < 4; k++)
					s += m[i * 4 + k] * o.m[k * 4 + j];
				r[i * 4 + j] = s;
			}
		return new Matrix4(r);
	}

	/** Transforms a point (w = 1). */
	public Vec3 multiplyPos(Vec3 p) {
		return new Vec3(row(0, p) + m[3], row(1, p) + m[7], multiplyPosGetZ(p));
	}

	/** The z component of {@code multiplyPos(p)}. */
	public float multiplyPosGetZ(Vec3 p) {
		return row(2, p) + m[11];
	}

	/** Transforms a direction (w = 0). */
	public Vec3 multiplyVec(Vec3 v) {
		return new Vec3(row(0, v), row(1, v), row(2, v));
	}

	private float row(int i, Vec3 v) {
		return m[i * 4] * v.x() + m[i * 4 + 1] * v.y() + m[i * 4 + 2] * v.z();
	}

	/** The inverse, by Gauss-Jordan elimination with partial pivoting. */
	public Matrix4 inverse() {
		double[][] a = new double[4][8];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++)
				a[i][j] = m[i * 4 + j];
			a[i][4 + i] = 1;
		}
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int i = c + 1; i < 4; i++)
				if (Math.abs(a[i][c]) > Math.abs(a[p][c]))
					p = i;
			if (a[p][c] == 0)
				throw new ArithmeticException("Singular matrix");
			double[] t = a[c];
			a[c] = a[p];
			a[p] = t;
			double d = a[c][c];
			for (int j = 0; j < 8; j++)
				a[c][j] /= d;
			for (int i = 0; i < 4; i++)
				if (i != c && a[i][c] != 0) {
					double f = a[i][c];
					for (int j = 0; j < 8; j++)
						a[i][j] -= f * a[c][j];
				}
		}
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				r[i * 4 + j] = (float) a[i][4 + j];
		return new Matrix4(r);
	}
}
