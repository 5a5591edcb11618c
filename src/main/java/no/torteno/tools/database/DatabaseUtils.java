package no.torteno.tools.database;

import org.jspecify.annotations.Nullable;

/**
 * Helpers for values stored in database columns.
 */
public final class DatabaseUtils {

	private DatabaseUtils() {
	}

	/**
	 * @param value a text or null
	 * @return the text, or the empty text for null
	 */
	public static String nullToEmpty(@Nullable String value) {
		return value == null ? "" : value;
	}

	/**
	 * A value as a float that a column can hold: NaN becomes 0, values beyond the float range the largest float.
	 *
	 * @param value the value
	 * @return the finite float
	 */
	public static float toFiniteFloat(double value) {
		return Double.isNaN(value) ? 0f : (float) Math.clamp(value, -Float.MAX_VALUE, Float.MAX_VALUE);
	}
}
