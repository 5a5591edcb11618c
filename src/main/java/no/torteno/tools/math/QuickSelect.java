package no.torteno.tools.math;

/**
 * Hoare's selection of the k-th smallest value of an array range, reordering the range.
 */
public final class QuickSelect {

	private QuickSelect() {
	}

	/**
	 * @param k the index (within from and to) that the value would have if the range were sorted
	 * @return the value at index k of the sorted range [from, to)
	 */
	public static float get(float[] values, int k, int from, int to) {
		int lo = from, hi = to - 1;
		while (lo < hi) {
			float pivot = values[(lo + hi) >>> 1];
			int i = lo, j = hi;
			while (i <= j) {
				while (values[i] < pivot)
					i++;
				while (values[j] > pivot)
					j--;
				if (i <= j) {
					float t = values[i];
					values[i++] = values[j];
					values[j--] = t;
				}
			}
			if (k <= j)
				hi = j;
			else if (k >= i)
				lo = i;
			else
				break;
		}
		return values[k];
	}

	/** As {@link #get(float[], int, int, int)}, for doubles. */
	public static double get(double[] values, int k, int from, int to) {
		int lo = from, hi = to - 1;
		while (lo < hi) {
			double pivot = values[(lo + hi) >>> 1];
			int i = lo, j = hi;
			while (i <= j) {
				while (values[i] < pivot)
					i++;
				while (values[j] > pivot)
					j--;
				if (i <= j) {
					double t = values[i];
					values[i++] = values[j];
					values[j--] = t;
				}
			}
			if (k <= j)
				hi = j;
			else if (k >= i)
				lo = i;
			else
				break;
		}
		return values[k];
	}
}
