package no.torteno.promus.bottomdetect;

/**
 * Contains the position of a found bottom.
 *
 */
final class BottomPoint {

	private final float x;
	private final float y;
	private final float z;
	private final float depth;
	/**
	 * This is the only mutable field. It stays 0 until PlaneFit.fitPlane sets it.
	 */
	private float residual;

	/**
	 * @param x x coordinate of the point.
	 * @param y y coordinate of the point.
	 * @param z z coordinate of the point.
	 * @param depth the depth of this point.
	 */
	BottomPoint(float x,
		float y,
		float z,
		float depth) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.depth = depth;
	}

	float getX() {
		return x;
	}

	float getY() {
		return y;
	}

	float getZ() {
		return z;
	}

	float getDepth() {
		return depth;
	}

	float getResidual() {
		return residual;
	}

	void setResidual(float residual) {
		this.residual = residual;
	}

	@Override
	public String toString() {
		// Depth and residual are left out of this text.
		return "x = " + x + " y = " + y + " z = " + z;
	}
}
