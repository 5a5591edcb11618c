/*
 * Accumulates per-category values for one grid cell that starts at a given depth, and turns them
 * into category fractions of the total for output. Values arrive either directly or into pending
 * per-ping arrays, which are registered in the owning run's cells map under their ping number and
 * later folded into the cell's sums.
 */
package no.privenix.seat.grid;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.tools.Utils;
import no.torteno.tools.math.ArrayMath;
import no.privenix.plugins.seat.modules.grid.json.CellStats;

import org.jspecify.annotations.Nullable;

final class GridCell {
	final GridRun owner;
	private final float startDepth;
	private final double[] sums;
	double total;
	private final Map<Integer, double[]> pingSums;

	GridCell(GridRun run, float startDepth) {
		this.owner = run;
		// Sized maxCategory + 1 so that category numbers index the array directly.
		this.sums = new double[owner.maxCategory + 1];
		this.total = 0;
		this.pingSums = new HashMap<>();
		this.startDepth = startDepth;
	}

	// Without a ping number the value goes straight into the cell's sums
	final void addValue(@Nullable Integer pingNumber, int category, double value) {
		(pingNumber != null ? getOrCreateSums(pingNumber) : sums)[category] += value;
	}

	// Creates the pending sums of a ping on first use and registers this cell for that ping
	private double[] getOrCreateSums(Integer key) {
		double[] pingSums = this.pingSums.get(key);
		if (pingSums == null) {
			pingSums = new double[owner.maxCategory + 1];
			this.pingSums.put(key, pingSums);
			owner.cells.put(key, this);
		}
		return pingSums;
	}

	/**
	 * Folds every category of the ping's pending sums into the one given category, then discards
	 * the pending array.
	 */
	final void mergeIntoCell(int pingNumber, int category) {
		sums[category] += ArrayMath.sum(pingSums.remove(pingNumber));
	}

	/**
	 * Adds the ping's pending sums category by category, then discards them.
	 */
	private void mergeIntoTotals(int pingNumber) {
		ArrayMath.add(sums, pingSums.remove(pingNumber));
	}

	final Optional<CellStats> toStats() {
		CellStats stats = new CellStats();
		stats.startDepth = startDepth;
		owner.categoryScheme.getCategories().forEach(cat -> {
			// A zero total skips every category, so the result is empty.
			if (total == 0) {
				return;
			}
			double percentages = Utils.round(sums[cat.getNumber()] / total, 100.0);
			if (percentages == 0) {
				return;
			}
			stats.sa.put(cat.getName(), (float) percentages);
		});
		return stats.sa.isEmpty() ? Optional.empty() : Optional.of(stats);
	}
}
