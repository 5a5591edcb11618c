package no.torteno.korona.data.ping.items;

/**
 * A ping item that lists the times of other pings (for example pings that a module excluded).
 */
public interface TableOfContentsPingItem extends PingItem {

	/** The NT times of the pings listed. */
	long[] getNTDates();
}
