package no.torteno.korona.computation.convolution;

import java.util.function.IntPredicate;

/** Smooths the samples of a beam along the beam with a kernel, taking only the samples that a mask lets in. */
public final class VerticalConvolution {
	private final ConvolutionKernel kernel;

	public VerticalConvolution(ConvolutionKernel kernel) {
		this.kernel = kernel;
	}

	/**
	 * Sets each output sample that the mask lets in to the kernel-weighted mean of the input samples around
	 * it that the mask lets in; other output samples are left as they are.
	 *
	 * @param sampleDistance the distance (m) between samples
	 */
	public void doConvolution(float sampleDistance, float[] input, float[] output, IntPredicate mask) {
		int reach = sampleDistance > 0 ? (int) (kernel.radius() / sampleDistance) : 0;
		float[] weights = new float[reach + 1];
		for (int k = 0; k <= reach; k++) {
			weights[k] = kernel.weight(k * sampleDistance);
		}
		for (int i = 0; i < input.length && i < output.length; i++) {
			if (!mask.test(i)) {
				continue;
			}
			double sum = 0;
			double weightSum = 0;
			for (int j = Math.max(0, i - reach); j <= Math.min(input.length - 1, i + reach); j++) {
				if (mask.test(j)) {
					float w = weights[Math.abs(i - j)];
					sum += w * input[j];
					weightSum += w;
				}
			}
			output[i] = weightSum > 0 ? (float) (sum / weightSum) : input[i];
		}
	}
}
