/*
 * Wraps a two-dimensional float array indexed by row, then column, and hands out the backing array
 * itself, so writes through getRow or getValues change the grid.
 */
package no.torteno.profos.data;

import no.torteno.profos.sonar.data.Cell;

public final class FloatGrid {

	private final float[][] values;

	public FloatGrid(int rows, int columns) {
		values = new float[rows][columns];
	}

	public FloatGrid(float[][] values) {
		this.values = values;
	}

	public int getRowCount() {
		return values.length;
	}

	public int getColumnCount() {
		// Reads the first row, so a grid with no rows throws here.
		return values[0].length;
	}

	public float valueAt(int row, int column) {
		return values[row][column];
	}

	public float valueAtPoint(Cell point) {
		// The cell's sector picks the row and its range the column.
		return values[point.sector()][point.range()];
	}

	public float[] getRow(int row) {
		return values[row];
	}
	public float[][] getValues() {
		return values;
	}
}
