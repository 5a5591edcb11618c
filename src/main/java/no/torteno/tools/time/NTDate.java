package no.torteno.tools.time;

/**
 * Windows NT time, as in EK60 raw datagrams: 100 ns ticks since 1601-01-01 UTC.
 */
public final class NTDate {

	private NTDate() {
	}

	/** Milliseconds from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_OFFSET_MILLIS = 11_644_473_600_000L;
	private static final long TICKS_PER_MILLI = 10_000;

	/** @return the Java time (ms since 1970-01-01 UTC), rounded down to whole milliseconds */
	public static long ntDateToTimeInMillis(long ntDate) {
		return Math.floorDiv(ntDate, TICKS_PER_MILLI) - EPOCH_OFFSET_MILLIS;
	}

	public static long timeInMillisToNTDate(long timeInMillis) {
		return (timeInMillis + EPOCH_OFFSET_MILLIS) * TICKS_PER_MILLI;
	}
}
