package no.torteno.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Random picks from collections, for stress tests.
 */
public final class RandomUtils {

	private RandomUtils() {
	}

	/** @throws IllegalArgumentException if the collection is empty */
	public static <T> T get(Random random, Collection<? extends T> items) {
		if (items.isEmpty())
			throw new IllegalArgumentException("Nothing to pick from");
		List<? extends T> list = items instanceof List<? extends T> l ? l : new ArrayList<>(items);
		return list.get(random.nextInt(list.size()));
	}

	public static <T> T get(Random random, T[] items) {
		return get(random, List.of(items));
	}

	/** Each item with probability ½. */
	public static <T> Stream<T> stream(Random random, Collection<? extends T> items) {
		return items.stream().filter(_ -> random.nextBoolean()).<T>map(t -> t);
	}

	/** A random subset of the items. */
	public static <T> Set<T> getSelection(Random random, Collection<? extends T> items) {
		Set<T> selection = new HashSet<>();
		stream(random, items).forEach(selection::add);
		return selection;
	}
}
