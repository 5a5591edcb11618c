/*
 * Static helper that splits an instant into a yyyy-MM-dd date string and an HH:mm:ss.SS time
 * string, and stores them in the given parameters.
 */
package no.torteno.school.timestamp;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import no.torteno.tools.Utils;

final class TimeFormatter {
	private TimeFormatter() {}

	static void setDateAndTime(Instant instant, DateStringParameter date,
			TimeStringParameter time) {
		DateTimeFormatter formatter = Utils.createUTCDateTimeFormatter("yyyy-MM-dd");
		date.setValue(formatter.format(instant));
		formatter = Utils.createUTCDateTimeFormatter("HH:mm:ss.SS");
		// The time pattern yields eleven characters, such as 13:05:09.47, which matches
		// TimeStringParameter's minimum export width.
		time.setValue(formatter.format(instant).substring(0, 11));
		
	}
}
