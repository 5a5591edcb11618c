/*
 * Accumulator keeping a running per-index mean, with hit counts kept alongside; slots never
 * accumulated stay 0.
 */
package no.torteno.prombe.phantom;

import java.util.Arrays;

import no.torteno.tools.Utils;

final class MeanAccumulator implements Accumulator {
	private float[] means = Utils.EMPTY_FLOAT_ARRAY;
	private int[] counts = Utils.EMPTY_INT_ARRAY;
	
	@Override
	public void reset(final int size) {
		if (size > means.length) {
			means = new float[size];
			counts = new int[size];
		}
		Arrays.fill(means, 0f);
		Arrays.fill(counts, 0);
	}
	
	@Override
	public void accumulate(final int index, final float value) {
		final var count = ++counts[index];
		// Incremental mean: values 2 then 4 give 2, then 2 + (4 − 2)/2 = 3.
		means[index] += (value - means[index]) / count;
	}
	
	@Override
	public float[] getValues() {
		return means;
	}
}
