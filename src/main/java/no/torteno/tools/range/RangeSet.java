package no.torteno.tools.range;

import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * A mutable set of values kept as sorted, disjoint half-open ranges.
 */
public interface RangeSet<T extends Comparable<? super T>> extends Iterable<Range<T>> {

	/** Adds [begin, end), merging it with the ranges it overlaps or touches. */
	void add(T begin, T end);

	default void add(Range<T> range) {
		add(range.begin(), range.end());
	}

	/** Removes [begin, end). */
	void remove(T begin, T end);

	/** Removes all values of the other set. */
	default void removeAll(RangeSet<T> other) {
		for (Range<T> r : other)
			remove(r.begin(), r.end());
	}

	boolean contains(T value);

	/** @return whether the set shares some values with the range */
	boolean containsAny(Range<T> range);

	boolean isEmpty();

	/** Calls the consumer with begin and end of each range, in order. */
	default void forEachBeginEnd(BiConsumer<? super T, ? super T> consumer) {
		for (Range<T> r : this)
			consumer.accept(r.begin(), r.end());
	}

	Stream<Range<T>> stream();
}
