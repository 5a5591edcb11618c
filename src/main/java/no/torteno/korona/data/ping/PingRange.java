package no.torteno.korona.data.ping;

import java.util.List;
import java.util.NavigableMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.range.Range;

/**
 * The pings from {@link #begin()} up to, not including, {@link #end()}.
 */
public final class PingRange implements Range<PingIndex> {

	public static final PingRange EMPTY_RANGE = new PingRange(new DefaultPingIndex(0, 0, 0, null), new DefaultPingIndex(0, 0, 0, null));
	private final PingIndex begin;
	private final PingIndex end;

	private PingRange(PingIndex begin, PingIndex end) {
		this.begin = begin;
		this.end = end;
	}

	/** The range from {@code begin} to {@code end} (exclusive); empty if {@code end} is not after {@code begin}. */
	public static PingRange of(PingIndex begin, PingIndex end) {
		return end.compareTo(begin) > 0 ? new PingRange(begin, end) : new PingRange(begin, begin);
	}

	/** The range of {@code indices} (in order): from the first to just after the last. */
	public static PingRange spanning(List<? extends PingIndex> indices) {
		if (indices.isEmpty()) {
			return EMPTY_RANGE;
		}
		PingIndex last = indices.getLast();
		return of(indices.getFirst(), new DefaultPingIndex(last.getNTDate() + 10_000, last.getPingNumber() + 1,
				last.getVesselDistance(), last.getGeographicalPosition()));
	}

	/** The range from the first key of {@code masks} to the ping after the last; empty if there are none. */
	public static PingRange from(NavigableMap<PingIndex, ?> masks, DataFileSet dataFileSet) {
		if (masks.isEmpty()) {
			return EMPTY_RANGE;
		}
		return of(masks.firstKey(), dataFileSet.nextOrSame(masks.lastKey()));
	}

	@Override
	public PingIndex begin() {
		return begin;
	}

	@Override
	public PingIndex end() {
		return end;
	}

	/** Whether a ping of the range has the time {@code ntDate} or lies around it. */
	public boolean containsNTDate(long ntDate) {
		return !isEmpty() && ntDate >= begin.getNTDate() && ntDate < end.getNTDate();
	}

	public int getPingCount() {
		return isEmpty() ? 0 : (int) (end.getPingNumber() - begin.getPingNumber());
	}

	/** The times of the range in milliseconds since 1970. */
	public Range<Long> toMillisRange() {
		return new DefaultRange<>(begin.getTimeInMillis(), end.getTimeInMillis());
	}

	@Override
	public String toString() {
		return "[" + begin + ", " + end + ")";
	}
}
