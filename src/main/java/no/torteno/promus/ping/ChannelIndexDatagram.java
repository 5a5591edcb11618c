/*
 * CID0 datagram mapping long transducer ids to pose datagrams. Its layout is an int count, then
 * for each entry a long id followed by a pose in TransducerPoseDatagram's layout, so changing the
 * pose layout also changes this one.
 */
package no.torteno.promus.ping;

import java.nio.ByteBuffer;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;

public final class ChannelIndexDatagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE =
		DatagramType.simple("CID0", ChannelIndexDatagram::new);

	private final NavigableMap<Long, TransducerPoseDatagram> channels;

	public ChannelIndexDatagram(long ntdt, NavigableMap<Long, TransducerPoseDatagram> channels) {
		super(ntdt);
		this.channels = channels;
	}
	public ChannelIndexDatagram(long ntdt, ByteBuffer buffer) {
		super(ntdt);
		// TreeMap keeps ids sorted; a repeated id in the buffer replaces the earlier pose.
		channels = new TreeMap<>();

		final int size = buffer.getInt();
		for (int i = 0; i < size; ++i) {
			final long transducerId = buffer.getLong();
			var transducer =
				new TransducerPoseDatagram(getNTDate(), buffer);
			channels.put(transducerId, transducer);
		}
	}
	@Override
	public void write(ByteBuffer buffer) {
		buffer.putInt(channels.size());
		// Writes in the map's iteration order, ascending ids for a TreeMap.
		channels.forEach((transducerId, transducer) -> {
			buffer.putLong(transducerId);
			transducer.write(buffer);
		});
	}
	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	public NavigableMap<Long, TransducerPoseDatagram> getChannels() {
		return channels;
	}
}
