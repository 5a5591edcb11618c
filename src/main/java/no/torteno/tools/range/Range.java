package no.torteno.tools.range;

/**
 * A half-open interval of comparable values, from begin (inclusive) to end (exclusive).
 */
public interface Range<T extends Comparable<? super T>> {

	T begin();

	T end();

	default boolean isEmpty() {
		return begin().compareTo(end()) >= 0;
	}

	default boolean contains(T value) {
		return begin().compareTo(value) <= 0 && value.compareTo(end()) < 0;
	}

	/** @return whether the two ranges share some values */
	default boolean intersects(Range<T> o) {
		return begin().compareTo(o.end()) < 0 && o.begin().compareTo(end()) < 0;
	}
}
