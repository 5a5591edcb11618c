package no.torteno.korona.data.ping;

/**
 * A horizontal axis along the pings: time (seconds since 1970), ping number, or vessel distance (nautical miles).
 */
public enum PingMapping {
	TIME, NUMBER, DISTANCE;

	/** The value of a ping on this axis. */
	public double valueOf(PingIndex index) {
		return switch (this) {
			case TIME -> millisToTimeValue(index.getTimeInMillis());
			case NUMBER -> index.getPingNumber();
			case DISTANCE -> index.getVesselDistance();
		};
	}

	/** The distance along this axis from {@code from} to {@code to}. */
	public double distance(PingIndex from, PingIndex to) {
		return valueOf(to) - valueOf(from);
	}

	/** The length of a ping range along this axis. */
	public double distance(PingRange range) {
		return range.isEmpty() ? 0 : distance(range.begin(), range.end());
	}

	public static double millisToTimeValue(long millis) {
		return millis / 1000.0;
	}

	public static double ntDateToTimeValue(long ntDate) {
		return millisToTimeValue(no.torteno.tools.time.NTDate.ntDateToTimeInMillis(ntDate));
	}
}
