package no.torteno.tools.math.linalg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Vector arithmetic, rotations and the TRS transforms that place pings in the world.
 */
class LinalgTest {

	private static void assertVec(Vec3 expected, Vec3 actual) {
		// Compares the length of the difference, so a near-zero vector passes.
		assertEquals(0, expected.minus(actual).length(), 1e-4f, () -> expected + " != " + actual);
	}

	@Test
	void vectorArithmetic() {
		Vec3 x = new Vec3(1, 0, 0), y = new Vec3(0, 1, 0);
		assertVec(new Vec3(0, 0, 1), x.cross(y));
		assertEquals(0, x.dot(y));
		assertEquals(5, new Vec3(3, 4, 0).length(), 1e-6f);
		assertVec(new Vec3(0.6f, 0.8f, 0), new Vec3(3, 4, 0).unit());
	}

	@Test
	void rotationIsRightHandedInDegrees() {
		// A 90° turn about +z takes x to y, as a right-handed rotation in degrees does.
		assertVec(new Vec3(0, 1, 0), Matrix3.createRotation(90, new Vec3(0, 0, 1)).multiply(new Vec3(1, 0, 0)));
	}

	@Test
	void trsAppliedComposedAndInverted() {
		TRS trs = new TRS(new Vec3(10, 0, -5), Matrix3.createRotation(90, new Vec3(0, 0, 1)), 2);
		Vec3 p = new Vec3(1, 2, 3);
		// (1, 2, 3) scaled by 2 is (2, 4, 6), turned a quarter about z is (-4, 2, 6), then moved
		// by (10, 0, -5) is (6, 2, 1).
		assertVec(new Vec3(6, 2, 1), trs.transformPoint(p));
		assertVec(p, trs.inverse().transformPoint(trs.transformPoint(p)));
		assertVec(p, trs.untransformPoint(trs.transformPoint(p)));
		TRS other = new TRS(new Vec3(0, 1, 0), Matrix3.createRotation(30, new Vec3(1, 0, 0)), 0.5f);
		// trs.multiply(other) applies other first, then trs.
		assertVec(trs.transformPoint(other.transformPoint(p)), trs.multiply(other).transformPoint(p));
		assertVec(trs.transformPoint(p), trs.toMatrix4().multiplyPos(p));
		assertVec(p, trs.toMatrix4().inverse().multiplyPos(trs.transformPoint(p)));
	}

	@Test
	void glMatrixIsColumnMajor() {
		// Column-major: the translation sits at indexes 12, 13 and 14.
		float[] m = Matrix4.createTranslation(new Vec3(1, 2, 3)).toColumnWiseArray();
		assertEquals(1, m[12]);
		assertEquals(2, m[13]);
		assertEquals(3, m[14]);
	}
}
