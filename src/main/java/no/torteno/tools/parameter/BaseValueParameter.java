package no.torteno.tools.parameter;

import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;

import no.torteno.tools.logging.Log;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A parameter that holds a value of its own, with a unit, a rule that refuses bad values and a
 * converter to and from text.
 */
public abstract class BaseValueParameter<T> extends BaseParameter<T> {

	private final Unit unit;
	private final ValueConverter<T> converter;
	private volatile Function<? super T, @Nullable String> validator;
	private volatile T value;

	/**
	 * @param validator returns {@code null} for a value it accepts, else a message saying why not
	 */
	protected BaseValueParameter(Name name, T value, Unit unit, Function<? super T, @Nullable String> validator,
			ValueConverter<T> converter, @Nullable String description) {
		super(name, description);
		this.unit = unit;
		this.converter = converter;
		this.validator = validator;
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	/**
	 * Sets the value and tells the subscribers if it changed.
	 *
	 * @throws IllegalArgumentException if the value breaks the parameter's rule; the value is then kept
	 */
	public void setValue(T value) {
		String error = check(value);
		if (error != null)
			throw new IllegalArgumentException(getDisplayName() + ": " + error);
		if (Objects.equals(this.value, value))
			return;
		this.value = value;
		notifyChanged();
	}

	/** @return {@code null} if {@code value} is allowed, else a message saying why not */
	public @Nullable String check(T value) {
		return validator.apply(value);
	}

	/** Replaces the rule; the current value stays. */
	protected void setValidator(Function<? super T, @Nullable String> validator) {
		this.validator = validator;
	}

	public Unit getUnit() {
		return unit;
	}

	public String getStringValue() {
		return converter.toString(value);
	}

	/**
	 * Parses {@code text} and sets the value.
	 *
	 * @throws IllegalArgumentException if the text cannot be parsed or the value is refused
	 */
	public void setStringValue(String text) {
		setValue(converter.fromString(text.trim()));
	}

	@Override
	public Element toXml() {
		return createElement().addText(getStringValue());
	}

	@Override
	public void fromXml(Element element) {
		try {
			setStringValue(element.getText());
		} catch (IllegalArgumentException ex) {
			Log.global.log(Level.WARNING, "Ignoring stored value of " + getPersistentName(), ex);
		}
	}
}
