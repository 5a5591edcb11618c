/*
 * Stands in for a segment whose data cannot be read, using only the configuration and ping range
 * from its SegmentInfo. The constructor makes one MissingPingIndex and one MissingBot0Datagram per
 * ping the range counts, with times spread evenly from the range's begin. All lists and the
 * configuration are built once and returned as they are; every ping loads as an empty PingData,
 * and there is no wrap-around.
 */
package no.torteno.korona.data.formats.missing;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * A segment whose data cannot be read: the pings its index promises, spread evenly over its time, with no data.
 */
public final class MissingSegmentData extends SegmentData {

	private final PingConfiguration configuration;
	private final List<MissingPingIndex> indices = new ArrayList<>();
	private final List<Bot0Datagram> bottoms = new ArrayList<>();

	public MissingSegmentData(SegmentInfo info) {
		configuration = new PingConfiguration(info.rawFileConfiguration());
		PingRange range = info.pingRange();
		int count = range.getPingCount();
		for (int i = 0; i < count; i++) {
			// The product is taken before the division to keep precision: begin 1000, end 2000 and
			// 4 pings give 1000, 1250, 1500 and 1750, so the end time itself is never used.
			long time = range.begin().getNTDate() + (range.end().getNTDate() - range.begin().getNTDate()) * i / count;
			// Ping numbers run on from the range's first number, one per index.
			MissingPingIndex index = new MissingPingIndex(time, range.begin().getPingNumber() + i);
			indices.add(index);
			bottoms.add(new MissingBot0Datagram(info.rawFileConfiguration(), index));
		}
	}

	@Override
	public List<MissingPingIndex> getPingIndices() {
		return indices;
	}

	@Override
	public @Nullable WrapAround getWrapAround() {
		return null;
	}

	@Override
	public List<Bot0Datagram> getBot0Datagrams() {
		return bottoms;
	}

	@Override
	public PingConfiguration getPingConfiguration() {
		return configuration;
	}

	@Override
	public PingData loadPingData(PingIndex index, AsyncHandle handle) {
		// Every ping, whatever its index, gets the same empty data for the shared configuration.
		return new PingData(configuration);
	}

	@Override
	public void close() {
	}
}
