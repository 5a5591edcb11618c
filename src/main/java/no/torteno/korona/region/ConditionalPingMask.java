package no.torteno.korona.region;

import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/** A region of an echogram: the depth range it covers at each of its pings, by ping number. */
public final class ConditionalPingMask {
	private final NavigableMap<Long, FloatRange> depthRanges;

	public ConditionalPingMask(NavigableMap<Long, FloatRange> depthRanges) {
		this.depthRanges = new TreeMap<>(depthRanges);
	}

	/** The depth range of the region at a ping; null where the region does not cover the ping. */
	public @Nullable FloatRange getDepthRange(long pingNumber) {
		return depthRanges.get(pingNumber);
	}
}
