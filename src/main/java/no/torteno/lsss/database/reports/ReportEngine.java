package no.torteno.lsss.database.reports;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.database.util.LanguageUtils;

/**
 * The context that the database report managers write their reports in: LSSS, the period reported, the
 * charset and the language of the files.
 */
public final class ReportEngine {

	private final LSSS lsss;
	private final DatabaseTime start;
	private final DatabaseTime stop;

	/**
	 * @param lsss the application
	 * @param startMillis the start of the period reported [ms since 1970]
	 * @param stopMillis the end of the period reported [ms since 1970]
	 */
	public ReportEngine(LSSS lsss, long startMillis, long stopMillis) {
		this.lsss = lsss;
		this.start = new DatabaseTime(startMillis);
		this.stop = new DatabaseTime(stopMillis);
	}

	/** @return the application */
	public LSSS getLSSS() {
		return lsss;
	}

	/** @return the date that the period starts, {@code yyyyMMdd} */
	public int getStartDate() {
		return start.getDate();
	}

	/** @return the time that the period starts, {@code HHmmssxx} */
	public int getStartTime() {
		return start.getTime();
	}

	/** @return the date that the period ends, {@code yyyyMMdd} */
	public int getStopDate() {
		return stop.getDate();
	}

	/** @return the time that the period ends, {@code HHmmssxx} */
	public int getStopTime() {
		return stop.getTime();
	}

	/** @return the charset of the report files */
	public Charset getCharset() {
		return StandardCharsets.UTF_8;
	}

	/** @return the language of the labels in the reports */
	public LanguageUtils getLanguageUtils() {
		return lsss.getConfigurationManager().getLanguageUtils();
	}
}
