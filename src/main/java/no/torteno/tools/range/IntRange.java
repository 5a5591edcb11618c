package no.torteno.tools.range;

/**
 * An immutable half-open interval of ints, from begin (inclusive) to end (exclusive).
 */
public record IntRange(int begin, int end) {

	public int getSize() {
		return end - begin;
	}

	public boolean isEmpty() {
		return end <= begin;
	}

	/** @return the value limited to [begin, end] */
	public int clamp(int value) {
		return Math.clamp(value, begin, end);
	}
}
