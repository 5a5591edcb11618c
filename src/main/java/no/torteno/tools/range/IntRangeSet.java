package no.torteno.tools.range;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * A mutable set of ints kept as sorted, disjoint, non-adjacent half-open intervals.
 */
public final class IntRangeSet implements Iterable<IntRange> {

	private static final int[] NONE = {};

	/** Begin and end of each interval, in order. */
	private int[] indexes = NONE;

	public IntRangeSet() {
	}

	/** The set of [begin, end). */
	public IntRangeSet(int begin, int end) {
		add(begin, end);
	}

	/**
	 * @return begin (inclusive) and end (exclusive) of each interval, in order; the array must not be modified
	 */
	public int[] getIndexes() {
		return indexes;
	}

	public boolean isEmpty() {
		return indexes.length == 0;
	}

	public boolean contains(int value) {
		int i = Arrays.binarySearch(indexes, value);
		// An even position is a begin (inside); an odd insertion point lies between a begin and its end
		return i >= 0 ? i % 2 == 0 : (-i - 1) % 2 == 1;
	}

	/** Adds [begin, end), merging it with the intervals it overlaps or touches. */
	public void add(int begin, int end) {
		if (begin >= end)
			return;
		int[] r = new int[indexes.length + 2];
		int n = 0, i = 0;
		while (i < indexes.length && indexes[i + 1] < begin) {
			r[n++] = indexes[i++];
			r[n++] = indexes[i++];
		}
		int b = begin, e = end;
		while (i < indexes.length && indexes[i] <= end) {
			b = Math.min(b, indexes[i]);
			e = Math.max(e, indexes[i + 1]);
			i += 2;
		}
		r[n++] = b;
		r[n++] = e;
		while (i < indexes.length)
			r[n++] = indexes[i++];
		indexes = Arrays.copyOf(r, n);
	}

	/** Removes [begin, end). */
	public void remove(int begin, int end) {
		if (begin >= end)
			return;
		int[] r = new int[indexes.length + 2];
		int n = 0;
		for (int i = 0; i < indexes.length; i += 2) {
			int b = indexes[i], e = indexes[i + 1];
			if (e <= begin || b >= end) {
				r[n++] = b;
				r[n++] = e;
				continue;
			}
			if (b < begin) {
				r[n++] = b;
				r[n++] = begin;
			}
			if (e > end) {
				r[n++] = end;
				r[n++] = e;
			}
		}
		indexes = n == 0 ? NONE : Arrays.copyOf(r, n);
	}

	/** Removes all values of the other set. */
	public void remove(IntRangeSet other) {
		int[] o = other.indexes;
		for (int i = 0; i < o.length; i += 2)
			remove(o[i], o[i + 1]);
	}

	/** Keeps only the values in [min, max). */
	public void clampRange(int min, int max) {
		remove(Integer.MIN_VALUE, min);
		remove(max, Integer.MAX_VALUE);
	}

	/** @return whether the two sets share a value */
	public boolean intersects(IntRangeSet other) {
		int[] a = indexes, b = other.indexes;
		int i = 0, j = 0;
		while (i < a.length && j < b.length) {
			if (a[i] < b[j + 1] && b[j] < a[i + 1])
				return true;
			if (a[i + 1] <= b[j + 1])
				i += 2;
			else
				j += 2;
		}
		return false;
	}

	public Stream<IntRange> stream() {
		int[] idx = indexes;
		return IntStream.range(0, idx.length / 2).mapToObj(k -> new IntRange(idx[2 * k], idx[2 * k + 1]));
	}

	@Override
	public Iterator<IntRange> iterator() {
		return stream().iterator();
	}

	@Override
	public String toString() {
		return Arrays.toString(indexes);
	}
}
