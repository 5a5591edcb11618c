package no.torteno.tools.math;

/**
 * A median filter over a sliding window of odd width.
 */
public final class RunningMedian {

	private final int width;
	private final float[] window;

	public RunningMedian(int width) {
		this.width = width;
		this.window = new float[width];
	}

	/**
	 * Writes to each index of [start, end) of the output the median of the input around it, the window cut to
	 * [start, end).
	 */
	public void apply(float[] input, float[] output, int start, int end) {
		int half = width / 2;
		for (int i = start; i < end; i++) {
			int from = Math.max(start, i - half), to = Math.min(end, i + half + 1);
			System.arraycopy(input, from, window, 0, to - from);
			output[i] = Median.quickSelect(window, 0, to - from);
		}
	}
}
