package no.torteno.korona.region;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** The share of each acoustic category (by id) of the backscatter of one channel; shares sum to at most 1. */
public final class ChannelInterpretation {
	private final Map<Integer, Float> assignments = new TreeMap<>();
	private boolean initialized;

	/** The shares by acoustic category id. */
	public Map<Integer, Float> getAssignments() {
		return Collections.unmodifiableMap(assignments);
	}

	/** Sets the share of a category; a share of 0 removes it. */
	public void setAssignment(int categoryId, float share) {
		if (share == 0f) {
			assignments.remove(categoryId);
		} else {
			assignments.put(categoryId, share);
		}
		initialized = true;
	}

	/** Whether the channel has been interpreted, by assignment or from a work file. */
	public boolean isInitialized() {
		return initialized;
	}

	/** Gives the category whatever share the others leave. */
	void addRestSpecies(int categoryId) {
		float rest = 1f - (float) assignments.values().stream().mapToDouble(Float::doubleValue).sum();
		if (rest > 0f) {
			setAssignment(categoryId, assignments.getOrDefault(categoryId, 0f) + rest);
		}
	}

	void copyFrom(ChannelInterpretation other) {
		assignments.clear();
		assignments.putAll(other.assignments);
		initialized = other.initialized;
	}

	void markInitialized() {
		initialized = true;
	}
}
