/*
 * Per-index reduction buffer: reset to a size, fold values in by index, then read the array.
 */
package no.torteno.prombe.phantom;

interface Accumulator {
	void reset(int size);
	void accumulate(int index, final float value);
	float[] getValues();
}
