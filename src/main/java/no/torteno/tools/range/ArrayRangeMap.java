/*
 * Keeps disjoint half-open ranges in a tree map keyed by each range's begin, so the only range
 * that can hold a key is the one at the nearest begin at or below it. put first clears its span
 * with remove and then inserts, which keeps the ranges disjoint. get and stream start from the
 * floor key for the same reason.
 */
package no.torteno.tools.range;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A range map over a sorted map of range begins; not safe for use from several threads.
 */
public final class ArrayRangeMap<K extends Comparable<? super K>, V> implements RangeMap<K, V> {

	private final TreeMap<K, Entry<K, V>> entries;

	public ArrayRangeMap() {
		entries = new TreeMap<>();
	}

	/**
	 * Shares the entry records with the other map, which holds because changes only remove and
	 * insert entries and never alter one in place.
	 */
	ArrayRangeMap(ArrayRangeMap<K, V> other) {
		entries = new TreeMap<>(other.entries);
	}

	@Override
	public void put(K begin, K end, V value) {
		// An empty or reversed range is ignored, e.g. put(5, 5, v) stores nothing.
		if (begin.compareTo(end) >= 0)
			return;
		remove(begin, end);
		entries.put(begin, new Entry<>(new DefaultRange<>(begin, end), value));
	}

	@Override
	public void remove(K begin, K end) {
		K from = entries.floorKey(begin);
		// Starting at the floor key also catches a range that begins before begin but reaches into
		// it; toList takes a snapshot because the loop changes the map.
		for (Entry<K, V> e : entries.tailMap(from != null ? from : begin, true).values().stream().toList()) {
			K b = e.range().begin(), en = e.range().end();
			if (b.compareTo(end) >= 0)
				break;
			if (en.compareTo(begin) <= 0)
				continue;
			entries.remove(b);
			// Keeps the parts outside the removed span: removing [3, 5) from [0, 10) leaves [0, 3)
			// and [5, 10) with the same value.
			if (b.compareTo(begin) < 0)
				entries.put(b, new Entry<>(new DefaultRange<>(b, begin), e.value()));
			if (en.compareTo(end) > 0)
				entries.put(end, new Entry<>(new DefaultRange<>(end, en), e.value()));
		}
	}

	@Override
	public void clear() {
		entries.clear();
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public @Nullable V get(K key) {
		Map.Entry<K, Entry<K, V>> e = entries.floorEntry(key);
		return e != null && e.getValue().range().contains(key) ? e.getValue().value() : null;
	}

	@Override
	public Stream<Entry<K, V>> stream(Range<K> range) {
		K from = entries.floorKey(range.begin());
		return entries.tailMap(from != null ? from : range.begin(), true).values().stream()
				.takeWhile(e -> e.range().begin().compareTo(range.end()) < 0)
				.filter(e -> e.range().intersects(range));
	}

	@Override
	public Iterator<Entry<K, V>> iterator() {
		return Collections.unmodifiableCollection(entries.values()).iterator();
	}
}
