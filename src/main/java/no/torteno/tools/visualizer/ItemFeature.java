package no.torteno.tools.visualizer;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import no.torteno.tools.parameter.Unit;

/**
 * A numeric property of items, with a name and unit, as a number for plotting and as text for showing.
 *
 * @param <T> the item type
 */
public abstract class ItemFeature<T> {

	public final String name;
	public final Unit unit;
	public final ToDoubleFunction<T> itemToDouble;
	public final Function<T, String> itemToString;

	ItemFeature(String name, Unit unit, ToDoubleFunction<T> itemToDouble, Function<T, String> itemToString) {
		this.name = name;
		this.unit = unit;
		this.itemToDouble = itemToDouble;
		this.itemToString = itemToString;
	}

	/** Returns the name followed by the unit in brackets, if the unit shows. */
	public String getNameAndUnit() {
		return unit.text().isEmpty() ? name : name + " [" + unit.text() + "]";
	}

	@Override
	public String toString() {
		return getNameAndUnit();
	}

	/** A feature whose value is a number, shown in a number format. */
	public static final class Number<T> extends ItemFeature<T> {

		public Number(String name, Unit unit, ToDoubleFunction<T> value, NumberFormat format) {
			super(name, unit, value, item -> format.format(value.applyAsDouble(item)));
		}
	}

	/** A feature whose value is a time, plotted as milliseconds since 1970 and shown in a date format. */
	public static final class Time<T> extends ItemFeature<T> {

		private Time(String name, Unit unit, ToLongFunction<T> millis, DateTimeFormatter format) {
			super(name, unit, millis::applyAsLong, item -> format.format(Instant.ofEpochMilli(millis.applyAsLong(item))));
		}

		public static <T> Time<T> fromMillis(String name, Unit unit, ToLongFunction<T> millis, DateTimeFormatter format) {
			return new Time<>(name, unit, millis, format);
		}
	}
}
