package no.torteno.korona.data.datagrams;

import java.util.List;

import no.torteno.korona.data.ping.items.PingItem;

/**
 * A datagram that a ping holds as it is.
 */
public abstract class DatagramPingItem extends BaseDatagram implements PingItem {

	protected DatagramPingItem(long ntDate) {
		super(ntDate);
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		return List.of(this);
	}

	/** A copy read back from what this datagram writes. */
	@Override
	public PingItem makeCopy() {
		return (PingItem) getDatagramType().read(getNTDate(), toByteBuffer());
	}
}
