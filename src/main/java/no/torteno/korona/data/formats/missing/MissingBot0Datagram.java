package no.torteno.korona.data.formats.missing;

import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;

/**
 * The bottom of a ping whose data has no bottom depths: zero for each channel of the configuration.
 */
public final class MissingBot0Datagram extends Bot0Datagram {

	public MissingBot0Datagram(RawFileConfiguration configuration, PingIndex index) {
		super(index.getNTDate(), configuration.getTransducerCount());
	}
}
