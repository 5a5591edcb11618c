package no.torteno.korona.util.masking.grid;

import java.util.List;

import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Transform;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

/** Geometry for filling a {@link GridMask} from beam samples. */
public final class GridMaskUtils {
	private GridMaskUtils() {
	}

	/**
	 * The solid of the part of a beam between two ranges and within the spans of the horizontal (theta) and
	 * vertical (phi) angles, in radians, carried by the transform; empty if any span is empty.
	 */
	public static List<ConvexSolid> createPyramidSegment(Transform transform, FloatRange range, FloatRange theta, FloatRange phi) {
		if (!(range.min() < range.max() && theta.min() < theta.max() && phi.min() < phi.max())) {
			return List.of();
		}
		var corners = new Vec3[8];
		for (int c = 0; c < 8; c++) {
			float r = (c & 1) == 0 ? range.min() : range.max();
			float t = (c & 2) == 0 ? theta.min() : theta.max();
			float p = (c & 4) == 0 ? phi.min() : phi.max();
			corners[c] = transform.transformPoint(GeometryUtils.sphericalToCartesian(r, t, p));
		}
		return List.of(new ConvexSolid(corners));
	}
}
