package no.torteno.korona.data.datamanager;

import java.util.List;

import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;

/**
 * One opened segment of a data file set, with the indices that the set gives its pings.
 */
public final class DataFile {

	private final SegmentHandle segmentHandle;
	private final SegmentData segmentData;
	private final List<PingIndex> pingIndices;
	private final PingRange pingRange;

	DataFile(SegmentHandle segmentHandle, SegmentData segmentData, List<PingIndex> pingIndices, PingIndex end) {
		this.segmentHandle = segmentHandle;
		this.segmentData = segmentData;
		this.pingIndices = pingIndices;
		this.pingRange = pingIndices.isEmpty() ? PingRange.EMPTY_RANGE : PingRange.of(pingIndices.getFirst(), end);
	}

	public SegmentHandle getSegmentHandle() {
		return segmentHandle;
	}

	public SegmentData getSegmentData() {
		return segmentData;
	}

	public PingConfiguration getPingConfiguration() {
		return segmentData.getPingConfiguration();
	}

	/** The pings of the file, as the data file set numbers them. */
	public List<PingIndex> getPingIndices() {
		return pingIndices;
	}

	/** From the first ping of the file to the first ping after it. */
	public PingRange getPingRange() {
		return pingRange;
	}
}
