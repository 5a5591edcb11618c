package no.torteno.korona.data.datagrams.subdatagrams;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.ping.items.AbstractPingItem;
import no.torteno.korona.data.ping.items.PingItem;

/**
 * A small item of a ping identified by a sub-type number; in a raw file it is written in a SUB0 datagram.
 */
public abstract class BaseSubDatagram extends AbstractPingItem {

	protected BaseSubDatagram(long ntDate) {
		super(ntDate);
	}

	public abstract DatagramSubType getDatagramSubType();

	/** Writes the body at the position of the little-endian buffer. */
	public abstract void write(ByteBuffer buffer);

	@Override
	public List<BaseDatagram> toDatagrams() {
		return List.of(new SubDatagram(this));
	}

	/** A copy read back from what this item writes. */
	@Override
	public PingItem makeCopy() {
		ByteBuffer body = new SubDatagram(this).toByteBuffer();
		body.getShort();
		return getDatagramSubType().read(getNTDate(), body);
	}
}
