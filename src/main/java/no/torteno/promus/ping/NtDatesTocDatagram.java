/*
 * CTC0 datagram that carries an array of NT dates as a table-of-contents item, stored as a count
 * followed by that many longs.
 */
package no.torteno.promus.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.korona.data.ping.items.TableOfContentsPingItem;

public final class NtDatesTocDatagram extends DatagramPingItem implements TableOfContentsPingItem {

	public static final DatagramType DATAGRAM_TYPE =
		DatagramType.simple("CTC0", NtDatesTocDatagram::new);
	private final long[] ntDates;

	public NtDatesTocDatagram(long ntdt, long[] ntDates) {
		super(ntdt);
		this.ntDates = ntDates;
	}

	public NtDatesTocDatagram(long ntdt, ByteBuffer buffer) {
		super(ntdt);
		// Same count-and-longs layout that write produces.
		this.ntDates = ByteBufferUtils.readCountAndLongArray(buffer);
	}

	@Override
	public void write(ByteBuffer buffer) {
		ByteBufferUtils.writeCountAndLongArray(buffer, ntDates);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	@Override
	public long[] getNTDates() {
		return ntDates;
	}
}
