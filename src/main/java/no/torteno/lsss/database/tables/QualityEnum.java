package no.torteno.lsss.database.tables;

import org.jspecify.annotations.Nullable;

/**
 * The quality that the interpreter gives the stored data, by its stored value.
 */
public enum QualityEnum {
	GOOD(1),
	MEDIUM(2),
	BAD(3);

	/** The stored value. */
	public final short value;

	QualityEnum(int value) {
		this.value = (short) value;
	}

	/**
	 * @param value a stored value
	 * @return its quality, or null if none has it
	 */
	public static @Nullable QualityEnum valueToQualityEnum(short value) {
		for (QualityEnum quality : values()) {
			if (quality.value == value) {
				return quality;
			}
		}
		return null;
	}
}
