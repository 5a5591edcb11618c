package no.torteno.korona.data.datagrams;

/**
 * A datagram that belongs to one channel of a ping.
 */
public interface PerChannelDatagram {

	int getChannel();
}
