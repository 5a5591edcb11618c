package no.torteno.lsss.database.reports;

import java.io.PrintWriter;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import no.torteno.lsss.LSSS;

/**
 * Shared pieces of the database report files.
 */
public final class ReportUtils {

	/** Date and time in reports, UTC. */
	public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneOffset.UTC);

	private ReportUtils() {
	}

	/**
	 * Writes the comment lines that start every text report.
	 *
	 * @param writer the report
	 * @param formatVersion the version of the report's format
	 */
	public static void writeStandardHeader(PrintWriter writer, String formatVersion) {
		writer.println("% LSSS " + LSSS.VERSION + " database report, format version " + formatVersion);
		writer.println("% Created " + DATE_TIME.format(Instant.now()) + " UTC");
	}

	/**
	 * @param time1 a time of day, {@code HHmmssxx}
	 * @param time2 a time of day, {@code HHmmssxx}
	 * @return time1 - time2 in hundredths of a second
	 */
	public static int diffTime(int time1, int time2) {
		return hundredths(time1) - hundredths(time2);
	}

	private static int hundredths(int time) {
		return ((time / 1000000 * 60 + time / 10000 % 100) * 60 + time / 100 % 100) * 100 + time % 100;
	}
}
