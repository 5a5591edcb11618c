/*
 * Describes one ping's beams as a row-major grid of beamsPerRow columns. Beam indices are 1-based:
 * index = row * beamsPerRow + column + 1. Per-beam X and Y steering positions are in degrees. Y is
 * exposed in radians as -y, and X as 90 - x. Cell edges are derived once, from the first row's Y
 * positions for columns and from the first column's X positions for rows. Neighbour methods return
 * -1 at the grid border, and indexAt maps an angle pair back to the nearest beam.
 */
package no.torteno.promus.ping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.ping.items.AbstractPingItem;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.promus.display.BeamPositionCache;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

public final class BeamGridPingItem extends AbstractPingItem {

	private final BeamGeometry geometry;
	private final BeamPositionCache grid;

	/**
	 * Column boundaries in degrees, beamsPerRow + 1 values.
	 */
	private final List<Float> columnEdges;
	/**
	 * Row boundaries in degrees, one more than the row count.
	 */
	private final List<Float> rowEdges;

	private final int beamsPerRow;
	private final float[] xPositions;
	private final float[] yPositions;
	private final GeometryUtils.TrigAngle[] xTrigAngles;
	private final GeometryUtils.TrigAngle[] yTrigAngles;
	private Con1Datagram datagram;

	public BeamGridPingItem(
		float[] xPositions,
		float[] yPositions,
		GeometryUtils.TrigAngle[] xTrigAngles,
		GeometryUtils.TrigAngle[] yTrigAngles,
		int beamsPerRow,
		Con1Datagram datagram) {
		super(datagram.getNTDate());
		this.xPositions = xPositions;
		this.yPositions = yPositions;
		this.xTrigAngles = xTrigAngles;
		this.yTrigAngles = yTrigAngles;
		this.datagram = datagram;
		this.beamsPerRow = beamsPerRow;
		this.geometry = new BeamGeometry(xTrigAngles, yTrigAngles);
		// Built once per item from the geometry.
		this.grid = BeamPositionCache.of(geometry);
		// edgesOf reads positions[1], so the grid needs at least two columns and at least two
		// rows.
		this.columnEdges = edgesOf(firstRowYPositions());
		this.rowEdges = edgesOf(firstColumnXPositions());
	}

	private float[] firstRowYPositions() {
		return Arrays.copyOfRange(yPositions, 0, beamsPerRow);
	}

	/**
	 * Takes every beamsPerRow-th X position, one per row; with 3 beams per row and 9 beams it
	 * reads indices 0, 3 and 6. It relies on the beam count being a multiple of beamsPerRow.
	 */
	private float[] firstColumnXPositions() {
		float[] result = new float[xPositions.length / beamsPerRow];
		int i2 = 0;
		for (int i = 0; i < xPositions.length; i += beamsPerRow, ++i2) {
			result[i2] = xPositions[i];
		}
		return result;
	}

	/**
	 * Cell edges: midpoints between neighbouring positions, extended half a step beyond both ends.
	 */
	private static List<Float> edgesOf(float[] positions) {
		// Example: positions [10, 20, 40] give [5, 15, 30, 50], where 5 = 10 - 5 and 50 = 40 + 10.
		final float minX = positions[0] - 0.5f * (positions[1] - positions[0]);
		final float maxX = positions[positions.length - 1] + 0.5f * (positions[positions.length - 1] - positions[positions.length - 2]);

		List<Float> result = new ArrayList<>();
		result.add(minX);

		for (int i = 0; i < positions.length - 1; ++i) {
			result.add(0.5f * (positions[i] + positions[i + 1]));
		}

		result.add(maxX);

		return result;
	}

	public int nextRow(int index) {
		final int result = index + getBeamsPerRow();
		// With 4 per row and 12 beams, nextRow(8) is 12 but nextRow(9) is 13, past the last beam,
		// so -1.
		return result > xPositions.length ? -1 : result;
	}

	public int previousInRow(int index) {
		// index - 1 divisible by beamsPerRow marks the first column; with 4 per row, beam 5 gives
		// -1.
		return (index - 1) % getBeamsPerRow() == 0 ? -1 : index - 1;
	}

	public int previousRow(int index) {
		final int result = index - getBeamsPerRow();
		// With 4 per row, beam 4 gives 0, so -1, while beam 5 gives 1.
		return result <= 0 ? -1 : result;
	}

	public int nextInRow(int index) {
		final int result = index + 1;
		// Here result - 1 equals index, so a multiple of beamsPerRow is the last column; beam 4 of
		// 4 per row gives -1.
		return (result - 1) % getBeamsPerRow() == 0 ? -1 : result;
	}

	public int getBeamCount() {
		return xPositions.length;
	}

	public int getBeamsPerRow() {
		return beamsPerRow;
	}

	public int getRowCount() {
		return getBeamCount() / getBeamsPerRow();
	}

	/**
	 * 1-based index by definition.
	 */
	public int indexOf(int column, int row) {
		// With 4 per row, column 2 and row 1 give 1 * 4 + 2 + 1 = 7.
		return row * getBeamsPerRow() + column + 1;
	}

	/**
	 * 0-based beam of a 1-based index by definition.
	 */
	public int getBeamIndex(int index) {
		return index - 1;
	}

	/**
	 * 0-based column by definition.
	 */
	public int columnOf(int index) {
		// Beam 7 with 4 per row lies in column (6 % 4) = 2 and row (6 / 4) = 1.
		return (index - 1) % getBeamsPerRow();
	}

	/**
	 * 0-based row by definition.
	 */
	public int rowOf(int index) {
		return (index - 1) / getBeamsPerRow();
	}

	/**
	 * @param index 1-based beam index.
	 */
	public Vec3 directionOf(int index) {
		// Direction is the beam vector at range 1.
		return vectorAt(1f, index);
	}

	/**
	 * @see #beamXRadians
	 */
	public double beamYRadians(int index) {
		return Math.toRadians(-yPositions[index - 1]);
	}

	/**
	 * The lower edge is columnEdges[column] and the upper one columnEdges[column + 1]. Both are
	 * negated like beamYRadians, so for ascending positions the "lower" value is numerically the
	 * larger.
	 */
	public double lowerColumnEdge(int index) {
		int i = (index - 1) % beamsPerRow;
		return Math.toRadians(-columnEdges.get(i));
	}

	public double upperColumnEdge(int index) {
		int i = (index - 1) % beamsPerRow;
		return Math.toRadians(-columnEdges.get(i + 1));
	}

	public double[] columnEdgesRadians() {
		double[] result = new double[columnEdges.size()];
		int i = 0;

		for (Float columnEdge : columnEdges) {
			result[i++] = Math.toRadians(-columnEdge);
		}

		return result;
	}

	public double beamXRadians(int index) {
		// Example: an X position of 30 degrees becomes 90 - 30 = 60 degrees, about 1.047 radians.
		return Math.toRadians(90f - xPositions[index - 1]);
	}

	public double lowerRowEdge(int index) {
		int i = (index - 1) / beamsPerRow;
		return Math.toRadians(90f - rowEdges.get(i));
	}

	public double upperRowEdge(int index) {
		int i = (index - 1) / beamsPerRow;
		return Math.toRadians(90f - rowEdges.get(i + 1));
	}

	public double[] rowEdgesRadians() {
		double[] result = new double[rowEdges.size()];
		int i = 0;

		for (Float rowEdge : rowEdges) {
			result[i++] = Math.toRadians(90f - rowEdge);
		}

		return result;
	}

	public double spanY() {
		return maxEdgeY() - minEdgeY();
	}

	public double lastBeamY() {
		return beamYRadians(getBeamsPerRow());
	}

	public double firstBeamY() {
		return beamYRadians(1);
	}

	public double minEdgeY() {
		// Extrapolates half a column step past the last beam centre: last + 0.5 * (last -
		// secondLast). Radians -0.3 and -0.2 give -0.35. It is the minimum only while Y positions
		// ascend along the row.
		return 1.5 * beamYRadians(getBeamsPerRow()) - 0.5 * beamYRadians(getBeamsPerRow() - 1);
	}

	public double maxEdgeY() {
		return 1.5 * beamYRadians(1) - 0.5 * beamYRadians(2);
	}

	public double spanX() {
		return maxEdgeX() - minEdgeX();
	}

	public double lastBeamX() {
		// beamsPerRow * rowCount is the last beam index, i.e. the last column of the last row.
		return beamXRadians(getBeamsPerRow() * getRowCount());
	}

	private double firstBeamX() {
		return beamXRadians(1);
	}

	public double minEdgeX() {
		// Same half-step extrapolation as minEdgeY, using the last beams of the last two rows.
		return 1.5 * beamXRadians(getBeamsPerRow() * getRowCount()) - 0.5 * beamXRadians(getBeamsPerRow() * (getRowCount() - 1));
	}

	public double maxEdgeX() {
		// Uses the first beams of the first two rows.
		return 1.5 * beamXRadians(1) - 0.5 * beamXRadians(getBeamsPerRow() + 1);
	}

	public float averageSpacingY() {
		// With a single column there is no spacing, so the first beam's Y is returned instead.
		if (getBeamsPerRow() <= 1) {
			return (float)firstBeamY();
		}

		// Example: first 0.2 and last -0.1 radians over 4 columns give 0.3 / 3 = 0.1.
		return (float)((firstBeamY() - lastBeamY()) / (getBeamsPerRow() - 1));
	}

	public float averageSpacingX() {
		if (getRowCount() <= 1) {
			return (float)firstBeamX();
		}

		return (float)(firstBeamX() - lastBeamX()) / (getRowCount() - 1);
	}

	/**
	 * Returns a 1-based row, or -1 outside the extrapolated X range. It compares x with each row's
	 * first-column beam; on a tie the earlier row wins because the comparison is strict.
	 */
	private int nearestRow(float x) {
		if (x < minEdgeX() || x > maxEdgeX()) {
			return -1;
		}

		final int rowCount = getRowCount();
		int result = -1;
		double closest = Double.MAX_VALUE, d;

		for (int i = 1; i <= rowCount; ++i) {
			d = Math.abs(beamXRadians(indexOf(0, i - 1)) - x);

			if (d < closest) {
				result = i;
				closest = d;
			}
		}

		return result;
	}

	/**
	 * Same search over the first row's beams, returning a 1-based column or -1 outside the Y
	 * range.
	 */
	private int nearestColumn(float y) {
		if (y < minEdgeY() || y > maxEdgeY()) {
			return -1;
		}

		final int columnCount = getBeamsPerRow();
		int result = -1;
		double closest = Double.MAX_VALUE, d;

		for (int i = 1; i <= columnCount; ++i) {
			d = Math.abs(beamYRadians(indexOf(i - 1, 0)) - y);

			if (d < closest) {
				result = i;
				closest = d;
			}
		}

		return result;
	}

	/**
	 * @param y Beam Y position in radians
	 * @param x Beam X position in radians
	 * @return Beam index as defined by {@link #indexOf(int, int)}. <code>-1</code> if the specified position
	 *         is out of bounds.
	 */
	public int indexAt(float y, float x) {
		final int column = nearestColumn(y);

		if (column == -1) {
			return -1;
		}

		final int row = nearestRow(x);

		if (row == -1) {
			return -1;
		}

		// Converts the 1-based column and row from the nearest searches to the 0-based ones
		// indexOf expects.
		return indexOf(column - 1, row - 1);
	}

	public boolean isEdge(int index) {
		// True when any neighbour is missing; in a 4 by 3 grid beam 6 has neighbours 5, 7, 2 and
		// 10, so it is not an edge.
		return nextRow(index) == -1 || previousRow(index) == -1 || previousInRow(index) == -1 || nextInRow(index) == -1;
	}

	public GeometryUtils.TrigAngle yTrigAngle(int index) {
		return yTrigAngles[index - 1];
	}

	public GeometryUtils.TrigAngle xTrigAngle(int index) {
		return xTrigAngles[index - 1];
	}

	public Vec3 vectorAt(float distance, int index) {
		return geometry.vectorAt(distance, index);
	}

	public BeamPositionCache getGrid() {
		return grid;
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		return List.of(datagram);
	}

	@Override
	public PingItem makeCopy() {
		// The copy gets the same array and datagram references but rebuilds the geometry, cache
		// and edges.
		return new BeamGridPingItem(xPositions, yPositions, xTrigAngles, yTrigAngles, beamsPerRow, datagram);
	}

}
