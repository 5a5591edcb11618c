/*
 * Keeps ranges sorted by begin in a list, with none overlapping or touching, and scans it
 * linearly. add merges every range it overlaps or touches into one; remove cuts the ranges it
 * overlaps and keeps their outer parts.
 */
package no.torteno.tools.range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A range set held in a sorted list.
 */
public final class ArrayRangeSet<T extends Comparable<? super T>> implements RangeSet<T> {

	private final List<Range<T>> ranges = new ArrayList<>();

	@Override
	public void add(T begin, T end) {
		if (begin.compareTo(end) >= 0)
			return;
		T b = begin, e = end;
		int i = 0;
		// Ranges that end exactly at begin are not skipped, so touching ranges merge: with [0, 2)
		// and [5, 8), add(2, 5) gives [0, 8).
		while (i < ranges.size() && ranges.get(i).end().compareTo(begin) < 0)
			i++;
		while (i < ranges.size() && ranges.get(i).begin().compareTo(end) <= 0) {
			Range<T> r = ranges.remove(i);
			if (r.begin().compareTo(b) < 0)
				b = r.begin();
			if (r.end().compareTo(e) > 0)
				e = r.end();
		}
		ranges.add(i, new DefaultRange<>(b, e));
	}

	@Override
	public void remove(T begin, T end) {
		if (begin.compareTo(end) >= 0)
			return;
		for (int i = 0; i < ranges.size(); i++) {
			Range<T> r = ranges.get(i);
			if (r.end().compareTo(begin) <= 0 || r.begin().compareTo(end) >= 0)
				continue;
			// Cutting [3, 5) out of [0, 10) puts [5, 10) at i, then [0, 3) before it, and steps i
			// past [0, 3).
			ranges.remove(i);
			if (r.end().compareTo(end) > 0)
				ranges.add(i, new DefaultRange<>(end, r.end()));
			if (r.begin().compareTo(begin) < 0)
				ranges.add(i++, new DefaultRange<>(r.begin(), begin));
			// Offsets the loop's i++ so the range now at i is checked next, as the list shifted
			// under it.
			i--;
		}
	}

	@Override
	public boolean contains(T value) {
		for (Range<T> r : ranges)
			if (r.contains(value))
				return true;
		return false;
	}

	@Override
	public boolean containsAny(Range<T> range) {
		for (Range<T> r : ranges)
			if (r.intersects(range))
				return true;
		return false;
	}

	@Override
	public boolean isEmpty() {
		return ranges.isEmpty();
	}

	@Override
	public Stream<Range<T>> stream() {
		return ranges.stream();
	}

	@Override
	public Iterator<Range<T>> iterator() {
		return Collections.unmodifiableList(ranges).iterator();
	}

	@Override
	public String toString() {
		return ranges.toString();
	}
}
