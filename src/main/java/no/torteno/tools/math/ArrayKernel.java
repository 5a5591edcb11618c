package no.torteno.tools.math;

/**
 * A symmetric convolution kernel for smoothing arrays.
 */
public final class ArrayKernel {

	private final float[] weights;

	private ArrayKernel(float[] weights) {
		this.weights = weights;
	}

	/** @return a Gaussian kernel spanning the given number of samples, plus and minus three standard deviations */
	public static ArrayKernel createGaussian(int size) {
		int half = Math.max(size / 2, 1);
		double sigma = half / 3.0;
		float[] w = new float[2 * half + 1];
		for (int i = -half; i <= half; i++)
			w[i + half] = (float) Math.exp(-0.5 * i * i / (sigma * sigma));
		return new ArrayKernel(w);
	}

	/** @return the values convolved with the kernel; at the ends the weights inside the array are renormalized */
	public float[] smooth(float[] values) {
		int half = weights.length / 2;
		float[] out = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			double s = 0, ws = 0;
			for (int k = Math.max(-half, -i); k <= half && i + k < values.length; k++) {
				s += weights[k + half] * values[i + k];
				ws += weights[k + half];
			}
			out[i] = (float) (s / ws);
		}
		return out;
	}
}
