package no.torteno.lsss.database.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * A time as the database stores it: date {@code yyyyMMdd} and time of day {@code HHmmssxx} in hundredths of a
 * second, UTC.
 */
public final class DatabaseTime {

	private final int date;
	private final int time;

	/**
	 * @param millis the time in milliseconds since 1970, rounded to hundredths of a second
	 */
	public DatabaseTime(long millis) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(roundMillis(millis)), ZoneOffset.UTC);
		date = t.getYear() * 10000 + t.getMonthValue() * 100 + t.getDayOfMonth();
		time = t.getHour() * 1000000 + t.getMinute() * 10000 + t.getSecond() * 100 + t.getNano() / 10000000;
	}

	/** @return the date, {@code yyyyMMdd} */
	public int getDate() {
		return date;
	}

	/** @return the time of day, {@code HHmmssxx} */
	public int getTime() {
		return time;
	}

	/**
	 * @param millis a time in milliseconds
	 * @return the time rounded to hundredths of a second
	 */
	public static long roundMillis(long millis) {
		return Math.floorDiv(millis + 5, 10) * 10;
	}

	/**
	 * @param date the date, {@code yyyyMMdd}
	 * @param time the time of day, {@code HHmmssxx}
	 * @return the time in milliseconds since 1970
	 */
	public static long toMillis(int date, int time) {
		return LocalDateTime.of(date / 10000, date / 100 % 100, date % 100, time / 1000000, time / 10000 % 100,
				time / 100 % 100, time % 100 * 10000000).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/**
	 * @param container a stored time
	 * @return the time in milliseconds since 1970
	 */
	public static long toMillis(BaseObservationTimeContainer container) {
		return toMillis(container.getObservationDate(), container.getObservationTime());
	}

	/**
	 * @param object an entity whose key holds its time
	 * @return the time in milliseconds since 1970
	 */
	public static long toMillis(BaseSurveyObject<? extends BaseObservationTimeContainer> object) {
		return toMillis(object.getCompId());
	}
}
