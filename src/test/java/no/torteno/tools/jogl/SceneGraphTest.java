package no.torteno.tools.jogl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import no.torteno.tools.jogl.node.JoglEmptyNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.jogl.volumetric.BaseVolumeDisplayer;
import no.torteno.tools.jogl.volumetric.MarchingCube;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.junit.jupiter.api.Test;

class SceneGraphTest {

	/**
	 * Each component is compared with a tolerance of 1e-4.
	 */
	private static void assertVec(Vec3 expected, Vec3 actual) {
		assertEquals(expected.x(), actual.x(), 1e-4);
		assertEquals(expected.y(), actual.y(), 1e-4);
		assertEquals(expected.z(), actual.z(), 1e-4);
	}

	@Test
	void nestedTransformsComposeFromTheLeafUp() {
		JoglTransformNode outer = new JoglTransformNode();
		JoglTransformNode inner = new JoglTransformNode();
		JoglGroupNode group = new JoglGroupNode();
		JoglEmptyNode leaf = new JoglEmptyNode();
		outer.addChild(inner);
		inner.addChild(group);
		group.addChild(leaf);
		outer.setTRS(new TRS(new Vec3(1, 0, 0)));
		inner.setTRS(new TRS(Vec3.ZERO, Matrix3.createRotation(90, new Vec3(0, 0, 1)), 2));

		// Scaled by 2 and turned a quarter about z, then moved by x = 1.
		Vec3 eye = leaf.modelToEye(new Vec3(1, 0, 3));
		// (1, 0, 3) scaled by 2 is (2, 0, 6), turned a quarter about z is (0, 2, 6), then moved by
		// x = 1 is (1, 2, 6).
		assertVec(new Vec3(1, 2, 6), eye);
		assertVec(new Vec3(1, 0, 3), leaf.eyeToModel(eye));

		// Once detached, the leaf has no parent transforms, so points pass through unchanged.
		group.removeChild(leaf);
		assertVec(new Vec3(1, 0, 3), leaf.modelToEye(new Vec3(1, 0, 3)));
	}

	@Test
	void cornerParamsCutTheCubeAlongThePlane() {
		Vec3[] cube = {
				new Vec3(-1, -1, -1), new Vec3(1, -1, -1), new Vec3(1, -1, 1), new Vec3(-1, -1, 1),
				new Vec3(-1, 1, -1), new Vec3(1, 1, -1), new Vec3(1, 1, 1), new Vec3(-1, 1, 1)};
		// The plane z = 0.25 with normal +z cuts the cube parallel to its top and bottom faces.
		Vec3 point = new Vec3(0, 0, 0.25f);
		Vec3 normal = new Vec3(0, 0, 1);
		List<MarchingCube.Polygon> polys =
				new MarchingCube(0, cube, BaseVolumeDisplayer.computeCornerParams(cube, point, normal)).getPolys();

		// The square cut comes back as two or more polygons.
		assertTrue(polys.size() >= 2);
		double area = 0;
		for (MarchingCube.Polygon p : polys) {
			List<Vec3> v = p.getPoints();
			v.forEach(q -> assertEquals(0.25, q.z(), 1e-5));
			// Each polygon's area is taken from its first three points, as a triangle.
			area += 0.5 * v.get(1).minus(v.get(0)).cross(v.get(2).minus(v.get(0))).length();
		}
		// The cut is the whole 2 × 2 cross-section of the cube.
		assertEquals(4, area, 1e-4);
	}
}
