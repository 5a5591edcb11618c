/*
 * Adds up sa values per category for one depth cell, starting at startDepth, either straight into
 * running sums or into per-ping arrays. Creating a per-ping array registers the cell in the shared
 * computation's cellsByPing map, so the computation can find the cells a ping wrote to.
 * collapsePing moves a ping's total into the sums, and toSummary divides each category sum by
 * totalWeight and keeps only nonzero results.
 */
package no.privenix.seat.grid;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import no.torteno.tools.Utils;
import no.torteno.tools.math.ArrayMath;
import no.privenix.seat.korona.survey.Cell;

import org.jspecify.annotations.Nullable;

final class GridCell {
	private final float startDepth;
	private final double[] sums;
	double totalWeight;
	private final Map<Integer, double[]> samplesByPing;
	final GridComputation computation;

	GridCell(final GridComputation computation, final float startDepth) {
		this.computation = Objects.requireNonNull(computation);
		// Arrays are indexed by category number, so valid numbers run from 0 to maxCategoryNumber.
		this.sums = new double[computation.maxCategoryNumber + 1];
		this.totalWeight = 0;
		this.samplesByPing = new HashMap<>();
		this.startDepth = startDepth;
	}

	final void addSample(final @Nullable Integer pingNumber, final int categoryNumber, final double sa) {
		// A null ping number adds the value directly to the running sums.
		final double[] values = pingNumber != null ? samplesFor(pingNumber) : sums;
		values[categoryNumber] += sa;
	}

	private double[] samplesFor(final Integer pingNumber) {
		var pingValues = samplesByPing.get(pingNumber);
		if (pingValues == null) {
			pingValues = new double[computation.maxCategoryNumber + 1];
			samplesByPing.put(pingNumber, pingValues);
			computation.cellsByPing.put(pingNumber, this);
		}
		return pingValues;
	}

	final void collapsePing(final int pingNumber, final int categoryNumber) {
		// Removes the ping's array and adds the total over all of its categories to one category;
		// for example, a ping array [1, 2, 0] collapsed into category 2 adds 3 to sums[2].
		sums[categoryNumber] += ArrayMath.sum(samplesByPing.remove(pingNumber));
	}

	private void foldPing(final int pingNumber) {
		ArrayMath.add(sums, samplesByPing.remove(pingNumber));
	}

	final Optional<Cell> toSummary() {
		final Cell result = new Cell();
		result.startDepth = startDepth;
		computation.categoryDatagram.getCategories().forEach((category) -> {
			// A zero totalWeight skips every category, which leaves the map empty and makes
			// toSummary return an empty Optional.
			if (totalWeight == 0) {
				return;
			}
			final double value = Utils.round(sums[category.getNumber()] / totalWeight, 100.0);
			if (value == 0.0) {
				return;
			}
			result.sa.put(category.getName(), (float) value);
		});
		// An empty Optional keeps cells with no nonzero category out of the record's JSON cell
		// list.
		return result.sa.isEmpty() ? Optional.empty() : Optional.of(result);
	}
}
