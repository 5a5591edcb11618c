package no.torteno.korona.data.track;

import java.io.Closeable;
import java.util.List;

import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * An opened segment: its ping indices in order, its configuration, its bottom depths, and the pings themselves.
 */
public abstract class SegmentData implements PingSource, Closeable {

	/** The pings of the segment, by ping number. */
	public abstract List<? extends PingIndex> getPingIndices();

	/** How the vessel log wraps in this segment; null if it does not. */
	public abstract @Nullable WrapAround getWrapAround();

	/** The bottom depths, one per ping. */
	public abstract List<Bot0Datagram> getBot0Datagrams();

	@Override
	public abstract PingConfiguration getPingConfiguration();

	/** Reads the items of a ping. */
	public abstract PingData loadPingData(PingIndex index, AsyncHandle handle);

	@Override
	public abstract void close();

	public Ping loadPing(PingIndex index, AsyncHandle handle) {
		return new Ping(index, loadPingData(index, handle));
	}

	public RawFileConfiguration getRawFileConfiguration() {
		return getPingConfiguration().getRawFileConfiguration();
	}

	/** Items of the index other than the pings, such as PCO0 datagrams, in time order. */
	public List<PingItem> getOtherIdxPingItems() {
		return List.of();
	}

	/** The position in {@link #getPingIndices()} of the ping with number {@code pingNumber}, or where it would be. */
	public int pingNumberToIndex(long pingNumber) {
		List<? extends PingIndex> indices = getPingIndices();
		int low = 0;
		int high = indices.size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (indices.get(mid).getPingNumber() < pingNumber) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low;
	}
}
