package no.torteno.lsss.database.tables;

/**
 * The observation types of LSSS itself, by their stored value.
 */
public enum ObservationTypeEnum {
	/** Navigation (position and log) of the vessel. */
	NAVIGATION_DATA_INPUT(1000);

	private final short value;

	ObservationTypeEnum(int value) {
		this.value = (short) value;
	}

	/** @return the stored value */
	public short getValue() {
		return value;
	}
}
