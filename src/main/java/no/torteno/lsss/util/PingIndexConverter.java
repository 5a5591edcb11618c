package no.torteno.lsss.util;

import java.util.function.LongSupplier;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.range.Range;

import org.jspecify.annotations.Nullable;

/**
 * Converts between the pings of the echosounder data of LSSS and those of a plugin's data, by time: a
 * plugin ping's time plus the plugin's time offset is the echosounder time.
 */
public final class PingIndexConverter {

	private final LSSS lsss;
	private final DataManager other;
	private final LongSupplier ntDateOffset;

	/**
	 * @param ntDateOffset the echosounder time minus the plugin's time [100 ns]
	 */
	public PingIndexConverter(LSSS lsss, DataManager other, LongSupplier ntDateOffset) {
		this.lsss = lsss;
		this.other = other;
		this.ntDateOffset = ntDateOffset;
	}

	/** The plugin's data. */
	public DataManager getDataManager() {
		return other;
	}

	public long getNTDateOffset() {
		return ntDateOffset.getAsLong();
	}

	private DataFileSet lsssData() {
		return lsss.getInterpretationSettings().getDataFileSet();
	}

	public long lsssNTDateToOtherNTDate(long ntDate) {
		return ntDate - getNTDateOffset();
	}

	public long otherNTDateToLsssNTDate(long ntDate) {
		return ntDate + getNTDateOffset();
	}

	public Range<Long> lsssNTDateToOtherNTDate(Range<Long> range) {
		return new DefaultRange<>(lsssNTDateToOtherNTDate(range.begin()), lsssNTDateToOtherNTDate(range.end()));
	}

	/** The plugin ping closest in time to an echosounder ping. */
	public PingIndex lsssToClosestOther(PingIndex lsssIndex) {
		return closest(other.getDataFileSet(), lsssIndex.getNTDate() - getNTDateOffset());
	}

	/** The plugin pings over the time of echosounder pings; empty if either has no pings. */
	public PingRange lsssToClosestOther(Range<PingIndex> lsssRange) {
		return convert(lsssRange, other.getDataFileSet(), -getNTDateOffset());
	}

	/** The echosounder ping closest in time to a plugin ping. */
	public PingIndex otherToClosestLsss(PingIndex otherIndex) {
		return closest(lsssData(), otherIndex.getNTDate() + getNTDateOffset());
	}

	/** The echosounder pings over the time of plugin pings; empty if either has no pings. */
	public PingRange otherToClosestLsss(Range<PingIndex> otherRange) {
		return convert(otherRange, lsssData(), getNTDateOffset());
	}

	/** The echosounder ping whose interval holds the time of a plugin ping; null outside the echosounder data. */
	public @Nullable PingIndex otherToContainingLsss(PingIndex otherIndex) {
		DataFileSet data = lsssData();
		long ntDate = otherIndex.getNTDate() + getNTDateOffset();
		if (data.isEmpty() || !data.getTotalRange().containsNTDate(ntDate))
			return null;
		return data.getContainingPingIndex(PingMapping.ntDateToTimeValue(ntDate), PingMapping.TIME);
	}

	private static PingIndex closest(DataFileSet data, long ntDate) {
		return data.getClosestPingIndex(PingMapping.ntDateToTimeValue(ntDate), PingMapping.TIME);
	}

	private static PingRange convert(Range<PingIndex> range, DataFileSet target, long offset) {
		if (range.isEmpty() || target.isEmpty())
			return PingRange.EMPTY_RANGE;
		PingIndex begin = closest(target, range.begin().getNTDate() + offset);
		PingIndex end = closest(target, range.end().getNTDate() + offset);
		if (end.equals(target.getPingIndices().getLast()) && range.end().getNTDate() + offset >= end.getNTDate())
			end = target.getTotalRange().end();
		return PingRange.of(begin, end);
	}
}
