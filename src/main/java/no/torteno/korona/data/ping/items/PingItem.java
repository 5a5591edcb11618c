package no.torteno.korona.data.ping.items;

import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.tools.time.NTDate;

/**
 * Something that a ping or a ping configuration holds: channel data, a datagram, a configuration item.
 * It is written to a raw file as the datagrams that {@link #toDatagrams()} gives.
 */
public interface PingItem {

	/** Time of the item, in NT time (100 ns since 1601). */
	long getNTDate();

	void setNTDate(long ntDate);

	/** The datagrams that store this item in a raw file. */
	List<BaseDatagram> toDatagrams();

	/** A copy that can be changed without changing this item. */
	PingItem makeCopy();

	default long getTimeInMillis() {
		return NTDate.ntDateToTimeInMillis(getNTDate());
	}

	default Instant getInstant() {
		return Instant.ofEpochMilli(getTimeInMillis());
	}
}
