package no.torteno.lsss.database.tables.hibernate;

/**
 * Holds the time of an observation as stored: date {@code yyyyMMdd} and time {@code HHmmssxx} (hundredths), UTC.
 */
public interface BaseObservationTimeContainer {

	/** @return the date, {@code yyyyMMdd} */
	int getObservationDate();

	/** @return the time of day, {@code HHmmssxx} */
	int getObservationTime();
}
