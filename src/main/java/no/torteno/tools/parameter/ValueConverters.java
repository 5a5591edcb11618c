/*
 * Provides shared converters between values and text, plus factories that wrap an element
 * converter into list and optional forms. Each converter is built by of, which wraps two functions
 * in an anonymous ValueConverter.
 */
package no.torteno.tools.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.tools.Utils;

/**
 * Converters of the common value types.
 */
public final class ValueConverters {

	private ValueConverters() {
	}

	public static final ValueConverter<String> STRING = of(s -> s, s -> s);
	public static final ValueConverter<Integer> INTEGER = of(String::valueOf, Integer::valueOf);
	public static final ValueConverter<Long> LONG = of(String::valueOf, Long::valueOf);
	public static final ValueConverter<Float> FLOAT = of(f -> Utils.toString(f.floatValue()), Float::valueOf);
	public static final ValueConverter<Double> DOUBLE = of(d -> Utils.toString(d.doubleValue()), Double::valueOf);
	/**
	 * Only exact lower-case "true" and "false" are accepted; anything else, such as "TRUE" or
	 * "yes", is refused rather than read as false.
	 */
	public static final ValueConverter<Boolean> BOOLEAN = of(String::valueOf, s -> switch (s) {
		case "true" -> true;
		case "false" -> false;
		default -> throw new IllegalArgumentException("Not a boolean: " + s);
	});

	/** Writes a list as comma-separated values; an empty text is an empty list. */
	public static <T> ValueConverter<List<T>> csvList(ValueConverter<T> element) {
		return of(list -> list.stream().map(element::toString).collect(Collectors.joining(",")), text -> {
			List<T> list = new ArrayList<>();
			// Blank text gives an empty list instead of passing an empty string to the element
			// converter.
			if (!text.isBlank()) {
				// The text is split at every comma, so element text itself must hold no comma.
				for (String part : text.split(","))
					list.add(element.fromString(part.trim()));
			}
			// The result is unmodifiable, and it throws if the element converter returns null.
			return List.copyOf(list);
		});
	}

	/** Writes an empty optional as empty text. */
	public static <T> ValueConverter<Optional<T>> optional(ValueConverter<T> element) {
		// Whitespace-only text reads as empty; other text is trimmed first, so " 2.5 " with FLOAT
		// reads as Optional.of(2.5f).
		return of(o -> o.map(element::toString).orElse(""),
				text -> text.isBlank() ? Optional.empty() : Optional.of(element.fromString(text.trim())));
	}

	static <T> ValueConverter<T> of(Function<T, String> toString, Function<String, T> fromString) {
		return new ValueConverter<>() {
			@Override
			public String toString(T value) {
				return toString.apply(value);
			}

			@Override
			public T fromString(String text) {
				return fromString.apply(text);
			}
		};
	}
}
