package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * The module setup (.cds XML) that processed the data of a file (CDS0); a configuration item.
 */
public final class Cds0Datagram extends XmlDatagram {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("CDS0", Cds0Datagram::new);

	public Cds0Datagram(long ntDate, String xml) {
		super(ntDate, xml);
	}

	public Cds0Datagram(long ntDate, ByteBuffer buffer) {
		super(ntDate, buffer);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}
}
