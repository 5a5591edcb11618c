package no.torteno.tools.range;

import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A map from disjoint half-open ranges of keys to values. Putting a range replaces the values of the parts of
 * other ranges that it overlaps.
 */
public interface RangeMap<K extends Comparable<? super K>, V> extends Iterable<RangeMap.Entry<K, V>> {

	/**
	 * A range with its value.
	 */
	record Entry<K extends Comparable<? super K>, V>(Range<K> range, V value) {
	}

	void put(K begin, K end, V value);

	default void put(Range<K> range, V value) {
		put(range.begin(), range.end(), value);
	}

	/** Removes the values of [begin, end), cutting the ranges that reach outside it. */
	void remove(K begin, K end);

	default void remove(Range<K> range) {
		remove(range.begin(), range.end());
	}

	void clear();

	boolean isEmpty();

	/** @return the value of the range that contains the key, or null if none does */
	@Nullable V get(K key);

	/** @return the entries, in order, whose ranges share some keys with the given range */
	Stream<Entry<K, V>> stream(Range<K> range);
}
