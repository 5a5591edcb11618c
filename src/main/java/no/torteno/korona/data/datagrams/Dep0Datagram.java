/*
 * Registers the DEP0 type name with a reader that builds the datagram from its date and body; the
 * body layout comes from the base class.
 */
package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * The bottom depth of a ping (DEP0).
 */
public final class Dep0Datagram extends BaseDepDatagram {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("DEP0", Dep0Datagram::new);

	public Dep0Datagram(long ntDate) {
		super(ntDate);
	}

	public Dep0Datagram(long ntDate, ByteBuffer buffer) {
		super(ntDate, buffer);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}
}
