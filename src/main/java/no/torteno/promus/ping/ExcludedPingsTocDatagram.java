/*
 * Sub-datagram type 9 that carries an array of NT dates as a table-of-contents item. It is stored
 * as a count followed by that many longs.
 */
package no.torteno.promus.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.subdatagrams.BaseSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.korona.data.ping.items.TableOfContentsPingItem;

public final class ExcludedPingsTocDatagram extends BaseSubDatagram implements TableOfContentsPingItem {

	/**
	 * Reads through the private buffer constructor, so only the framework's reader builds
	 * instances from bytes.
	 */
	public static final DatagramSubType DATAGRAM_SUB_TYPE =
		new DatagramSubType(9, "PROMUS excluded pings toc", ExcludedPingsTocDatagram::new);
	private final long[] ntDates;

	public ExcludedPingsTocDatagram(long ntdt, long[] ntDates) {
		super(ntdt);
		this.ntDates = ntDates;
	}

	private ExcludedPingsTocDatagram(long ntdt, ByteBuffer buffer) {
		super(ntdt);
		this.ntDates = ByteBufferUtils.readCountAndLongArray(buffer);
	}

	@Override
	public void write(ByteBuffer buffer) {
		ByteBufferUtils.writeCountAndLongArray(buffer, ntDates);
	}

	@Override
	public DatagramSubType getDatagramSubType() {
		return DATAGRAM_SUB_TYPE;
	}

	@Override
	public long[] getNTDates() {
		// Returns the stored array itself.
		return ntDates;
	}
}
