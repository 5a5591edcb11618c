/*
 * Accumulator keeping the per-index maximum, starting every slot at fillValue; the array is reused
 * and only grows, and getValues returns it whole, possibly longer than the last reset size.
 */
package no.torteno.prombe.phantom;

import java.util.Arrays;

import no.torteno.tools.Utils;

final class MaxAccumulator implements Accumulator {
	private final float fillValue;
	private float[] values = Utils.EMPTY_FLOAT_ARRAY;
	
	MaxAccumulator(float fillValue) {
		this.fillValue = fillValue;
	}
	
	@Override
	public void reset(final int size) {
		if (size > values.length) {
			values = new float[size];
		}
		Arrays.fill(values, fillValue);
	}
	
	@Override
	public void accumulate(final int index, final float value) {
		values[index] = Math.max(values[index], value);
	}
	
	@Override
	public float[] getValues() {
		return values;
	}
}
