package no.torteno.tools.plot;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * A one-series XY dataset of values at regular x steps.
 */
public final class ArrayDataset extends AbstractXYDataset {

	private final String name;
	private final float[] values;
	private final double start;
	private final double step;

	/**
	 * @param values the y values
	 * @param start  the x of the first value
	 * @param step   the x distance between values
	 */
	public ArrayDataset(String name, float[] values, double start, double step) {
		this.name = name;
		this.values = values;
		this.start = start;
		this.step = step;
	}

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public Comparable<?> getSeriesKey(int series) {
		return name;
	}

	@Override
	public int getItemCount(int series) {
		return values.length;
	}

	@Override
	public Number getX(int series, int item) {
		return start + item * step;
	}

	@Override
	public Number getY(int series, int item) {
		return values[item];
	}
}
