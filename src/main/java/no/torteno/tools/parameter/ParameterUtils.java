package no.torteno.tools.parameter;

import java.util.List;
import java.util.Objects;

/**
 * Operations on lists of parameters.
 */
public final class ParameterUtils {

	private ParameterUtils() {
	}

	/**
	 * Copies the values of {@code from} to the parameters of {@code to} at the same places; the two lists
	 * hold the same parameters, as those of two objects of one class do.
	 */
	public static void copyValues(List<? extends BaseParameter<?>> to, List<? extends BaseParameter<?>> from) {
		if (to.size() != from.size())
			throw new IllegalArgumentException("Parameter lists differ in size");
		for (int i = 0; i < to.size(); i++) {
			if (to.get(i) instanceof BaseValueParameter<?> target && from.get(i) instanceof BaseValueParameter<?> source)
				target.setStringValue(source.getStringValue());
		}
	}

	/** A hash code of the parameters' values. */
	public static int hashCode(List<? extends BaseParameter<?>> parameters) {
		return Objects.hash(parameters.stream().map(BaseParameter::getValue).toArray());
	}
}
