package no.torteno.tools.parameter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jspecify.annotations.Nullable;

/**
 * A parameter whose value is one of a list of choices; its text is an enum constant's name or the
 * value's {@code toString()}.
 */
public final class ObjectParameter<T> extends ValueParameter<T> {

	private final AtomicReference<List<T>> allowedValues;

	public ObjectParameter(Name name, T value, T[] allowedValues) {
		this(name, value, allowedValues, null);
	}

	public ObjectParameter(Name name, T value, T[] allowedValues, @Nullable String description) {
		this(name, value, new AtomicReference<>(List.of(allowedValues)), description);
	}

	private ObjectParameter(Name name, T value, AtomicReference<List<T>> allowed, @Nullable String description) {
		super(name, value, Unit.NONE, v -> allowed.get().contains(v) ? null : "Not one of the choices: " + v,
				ValueConverters.of(ObjectParameter::text, text -> allowed.get().stream()
						.filter(v -> text(v).equals(text))
						.findFirst()
						.orElseThrow(() -> new IllegalArgumentException("Not one of the choices: " + text))),
				description);
		this.allowedValues = allowed;
	}

	public List<T> getAllowedValues() {
		return allowedValues.get();
	}

	/** Replaces the choices and sets the value, which must be one of them. */
	public void setAllowedValuesAndValue(List<T> allowed, T value) {
		allowedValues.set(List.copyOf(allowed));
		setValue(value);
		getStateChanges().notifyListeners();
	}

	/** Moves the value {@code steps} choices on, wrapping around at the ends. */
	public void shiftValue(int steps) {
		List<T> allowed = allowedValues.get();
		setValue(allowed.get(Math.floorMod(allowed.indexOf(getValue()) + steps, allowed.size())));
	}

	private static String text(Object value) {
		return value instanceof Enum<?> e ? e.name() : value.toString();
	}
}
