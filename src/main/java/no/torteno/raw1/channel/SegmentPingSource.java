package no.torteno.raw1.channel;

import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.data.SonarFile;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.Utils;
import no.torteno.tools.range.ArrayRangeMap;
import no.torteno.tools.range.RangeMap;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * The ping source for a segment.
 */
public final class SegmentPingSource {
	private final SegmentHandle segmentHandle;
	private final SegmentData segmentData;
	private final RangeMap<Long, Pco0Datagram> datagramRangeMap = new ArrayRangeMap<>();

	/**
	 * Create a SegmentPingSource where PCO0 datagrams are mapped by their time stamps.
	 *
	 * @param segmentHandle segmentHandle to create the source for.
	 * @param segmentData   segmentData.
	 */
	public SegmentPingSource(
			SegmentHandle segmentHandle,
			SegmentData segmentData) {
		this.segmentHandle = segmentHandle;
		this.segmentData = segmentData;
		Utils.getAllOfType(segmentData.getOtherIdxPingItems(), Pco0Datagram.class)
			// Each PCO0 datagram applies from its own time onwards.
			.forEach(pco0 -> datagramRangeMap.put(pco0.getNTDate(), Long.MAX_VALUE, pco0));
		// Mutates the ping indices held by segmentData in place, so every record built later sees
		// the backfilled positions.
		snapGeoPositions();
	}

	/**
	 * Copy the first known position to all ping indices before it.
	 */
	private void snapGeoPositions() {
		var pingIndices = segmentData.getPingIndices();
		// Only leading pings without a position get the first non-null one, and later gaps stay
		// null. Example: null, null, P, null becomes P, P, P, null. If every position is null,
		// nothing changes.
		for(int i = 0; i != pingIndices.size(); ++i) {
			var pingIndex = pingIndices.get(i);
			GeoPoint geoPoint = pingIndex.getGeographicalPosition();
			if(geoPoint != null) {
				// Copy out to beginning:
				for(int j = 0; j < i; ++j) {
					pingIndices.get(j).setGeographicalPosition(geoPoint);
				}
				break;
			}
		}
	}

	/**
	 * The underlying {@link SegmentHandle}.
	 */
	SegmentHandle getSegmentHandle() {
		return segmentHandle;
	}

	/**
	 * The underlying {@link SegmentData}.
	 */
	SegmentData getSegmentData() {
		return segmentData;
	}

	/**
	 * PCO0-date to datagram map.
	 */
	RangeMap<Long, Pco0Datagram> getDatagramRangeMap() {
		return datagramRangeMap;
	}

	/**
	 * Create PingRecords for this segment.
	 */
	public List<SonarFile> createPingRecords() {
		// Without PCO0 datagrams, each ping index yields one plain record. Otherwise mode pings
		// are built.
		if(datagramRangeMap.isEmpty()) {
			return createIndexOnlyRecords();
		}
		return createOmniAndVerticalRecords();
	}

	private List<SonarFile> createIndexOnlyRecords() {
		return segmentData.getPingIndices()
			.stream()
			.<SonarFile>map(x -> new Raw1PingSource(this, x))
			.toList();
	}

	private List<SonarFile> createOmniAndVerticalRecords() {
		// The map is non-empty here, and its first datagram alone decides whether every ping in
		// the segment gets a vertical record.
		var pco0 = datagramRangeMap.iterator().next().value();
		boolean hasVertical = hasVerticalConfig(pco0);

		// Sized for the largest case of two records per ping.
		List<SonarFile> result = new ArrayList<>(2 * segmentData.getPingIndices().size());
		for(PingIndex entry : segmentData.getPingIndices()) {
			// OMNI is added before VERTICAL for each ping, so records alternate when vertical
			// exists.
			result.add(new Raw1ModePing(this, entry, BeamType.OMNI));
			if(hasVertical)
				result.add(new Raw1ModePing(this, entry, BeamType.VERTICAL));
		}
		return result;
	}

	private static boolean hasVerticalConfig(Pco0Datagram pco0) {
		var pingNamePrefix = BeamGridBuilder.beamTypeLabel(BeamType.VERTICAL);
		var trcList = pco0.pingConfiguration.transceiverConfigs;
		// Only the first transceiver config is checked. An empty list means no vertical records.
		return !trcList.isEmpty()
			&& BeamGridBuilder.findTxPingConfig(trcList.getFirst(), pingNamePrefix) != null;
	}
}
