package no.torteno.korona.util.masking.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.util.masking.BeamMask;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.IntRangeSet;

/**
 * A sparse 3D mask of grid cells: for each column (i, j) the runs of marked cells along k, cell (i, j, k) starting
 * at origin + (i, j, k) · cell size, within a grid of the given size.
 */
public final class GridMask {
	private final Vec3 origin;
	private final Vec3 size;
	private final Vec3 cellSize;
	private final int[] cellCounts;
	private final TreeMap<Integer, TreeMap<Integer, BeamMask>> columns = new TreeMap<>();

	public GridMask(Vec3 origin, Vec3 size, Vec3 cellSize) {
		this.origin = origin;
		this.size = size;
		this.cellSize = cellSize;
		cellCounts = new int[] { (int) Math.ceil(size.x() / cellSize.x()), (int) Math.ceil(size.y() / cellSize.y()),
				(int) Math.ceil(size.z() / cellSize.z()) };
	}

	/** Reads a mask written by {@link #save(DataOutputStream)}. */
	public GridMask(DataInputStream in) throws IOException {
		this(readVec(in), readVec(in), readVec(in));
		int count = in.readInt();
		for (int c = 0; c < count; c++) {
			var column = column(in.readInt(), in.readInt());
			int runs = in.readInt();
			for (int r = 0; r < runs; r++) {
				column.add(in.readInt(), in.readInt());
			}
		}
	}

	public void save(DataOutputStream out) throws IOException {
		writeVec(out, origin);
		writeVec(out, size);
		writeVec(out, cellSize);
		out.writeInt(columns.values().stream().mapToInt(Map::size).sum());
		for (var row : columns.entrySet()) {
			for (var column : row.getValue().entrySet()) {
				out.writeInt(row.getKey());
				out.writeInt(column.getKey());
				int[] indexes = column.getValue().getCompactBeamMask().getIndexes();
				out.writeInt(indexes.length / 2);
				for (int index : indexes) {
					out.writeInt(index);
				}
			}
		}
	}

	public double getDeltaX() {
		return cellSize.x();
	}

	public double getDeltaY() {
		return cellSize.y();
	}

	public double getDeltaZ() {
		return cellSize.z();
	}

	/** The marked cells: for each i, for each j, the runs of k. */
	public Map<Integer, Map<Integer, IntRangeSet>> getColumns() {
		Map<Integer, Map<Integer, IntRangeSet>> result = new TreeMap<>();
		columns.keySet().forEach(i -> result.put(i, getColumnsForI(i)));
		return result;
	}

	/** The runs of k of the marked cells for each j of the given i. */
	public Map<Integer, IntRangeSet> getColumnsForI(Integer i) {
		Map<Integer, IntRangeSet> result = new TreeMap<>();
		columns.getOrDefault(i, new TreeMap<>()).forEach((j, mask) -> result.put(j, mask.getCompactBeamMask()));
		return result;
	}

	/** The volume of the marked cells. */
	public double getVolume() {
		long cells = 0;
		for (var row : columns.values()) {
			for (var column : row.values()) {
				int[] indexes = column.getCompactBeamMask().getIndexes();
				for (int r = 0; r < indexes.length; r += 2) {
					cells += indexes[r + 1] - indexes[r];
				}
			}
		}
		return cells * getDeltaX() * getDeltaY() * getDeltaZ();
	}

	/** Marks the cells of the other mask, of the same grid. */
	public void add(GridMask other) {
		other.columns.forEach((i, row) -> row.forEach((j, mask) -> column(i, j).add(mask)));
	}

	/**
	 * Marks the cells whose centres lie inside the given convex solids, and for a solid that holds no cell
	 * centre the cell of its centre.
	 */
	public void add(List<ConvexSolid> solids) {
		for (var solid : solids) {
			int[] lo = cellOf(solid.min());
			int[] hi = cellOf(solid.max());
			boolean any = false;
			for (int i = Math.max(lo[0], 0); i <= Math.min(hi[0], cellCounts[0] - 1); i++) {
				for (int j = Math.max(lo[1], 0); j <= Math.min(hi[1], cellCounts[1] - 1); j++) {
					for (int k = Math.max(lo[2], 0); k <= Math.min(hi[2], cellCounts[2] - 1); k++) {
						if (solid.contains(cellCentre(i, j, k))) {
							column(i, j).add(k);
							any = true;
						}
					}
				}
			}
			int[] c = cellOf(solid.centre());
			if (!any && inside(c)) {
				column(c[0], c[1]).add(c[2]);
			}
		}
	}

	private BeamMask column(int i, int j) {
		return columns.computeIfAbsent(i, _ -> new TreeMap<>()).computeIfAbsent(j, _ -> new BeamMask(cellCounts[2]));
	}

	private int[] cellOf(Vec3 p) {
		return new int[] { (int) Math.floor((p.x() - origin.x()) / cellSize.x()),
				(int) Math.floor((p.y() - origin.y()) / cellSize.y()), (int) Math.floor((p.z() - origin.z()) / cellSize.z()) };
	}

	private boolean inside(int[] cell) {
		for (int a = 0; a < 3; a++) {
			if (cell[a] < 0 || cell[a] >= cellCounts[a]) {
				return false;
			}
		}
		return true;
	}

	private Vec3 cellCentre(int i, int j, int k) {
		return new Vec3(origin.x() + (i + 0.5f) * cellSize.x(), origin.y() + (j + 0.5f) * cellSize.y(),
				origin.z() + (k + 0.5f) * cellSize.z());
	}

	private static Vec3 readVec(DataInputStream in) throws IOException {
		return new Vec3(in.readFloat(), in.readFloat(), in.readFloat());
	}

	private static void writeVec(DataOutputStream out, Vec3 v) throws IOException {
		out.writeFloat(v.x());
		out.writeFloat(v.y());
		out.writeFloat(v.z());
	}
}
