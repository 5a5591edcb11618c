/*
 * Holds an ArrayRangeMap in a volatile field and never changes the map it holds. Each put or
 * remove changes a fresh copy under the object's lock and then publishes it. Reads use whichever
 * map the field holds at the call, so a stream or iterator keeps walking the map it began on.
 */
package no.torteno.tools.range;

import java.util.Iterator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A thread-safe range map: each change copies the map, so readers see a consistent snapshot without locking.
 */
public final class CopyOnWriteRangeMap<K extends Comparable<? super K>, V> implements RangeMap<K, V> {

	private volatile ArrayRangeMap<K, V> map = new ArrayRangeMap<>();

	/**
	 * Synchronized so that two writers cannot copy the same map and lose one change.
	 */
	private synchronized void change(Consumer<ArrayRangeMap<K, V>> change) {
		ArrayRangeMap<K, V> copy = new ArrayRangeMap<>(map);
		change.accept(copy);
		// Published only once the change is done, so readers never see a half-changed map.
		map = copy;
	}

	@Override
	public void put(K begin, K end, V value) {
		change(m -> m.put(begin, end, value));
	}

	@Override
	public void remove(K begin, K end) {
		change(m -> m.remove(begin, end));
	}

	@Override
	public synchronized void clear() {
		map = new ArrayRangeMap<>();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public @Nullable V get(K key) {
		return map.get(key);
	}

	@Override
	public Stream<Entry<K, V>> stream(Range<K> range) {
		return map.stream(range);
	}

	@Override
	public Iterator<Entry<K, V>> iterator() {
		return map.iterator();
	}
}
