/*
 * Snaps bounds to multiples of a step on each axis by truncating coordinate/step toward zero.
 * Upper bounds add one step, so x 3.2 with step 0.5 gives lower 3.0 and upper 3.5, and an exact
 * 3.0 still gives upper 3.5.
 */
package no.torteno.promus.lsss.morphology;

final class StepScale extends AxisRounding {
	private final double xStep;
	private final double yStep;
	StepScale(double xStep, double yStep) {
		this.xStep = xStep;
		this.yStep = yStep;
	}

	@Override
	double lowerX(double coordinate) {
		return (long)(coordinate / this.xStep) * this.xStep;
	}

	@Override
	double upperX(double coordinate) {
		return ((long)(coordinate / this.xStep) + 1) * this.xStep;
	}

	@Override
	double lowerY(double coordinate) {
		return (long)(coordinate / this.yStep) * this.yStep;
	}

	@Override
	double upperY(double coordinate) {
		return ((long)(coordinate / this.yStep) + 1) * this.yStep;
	}
}
