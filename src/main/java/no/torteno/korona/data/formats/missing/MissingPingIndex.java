package no.torteno.korona.data.formats.missing;

import no.torteno.korona.data.ping.DefaultPingIndex;

/**
 * The index of a ping of a segment that could not be read: the ping has no data.
 */
public final class MissingPingIndex extends DefaultPingIndex {

	public MissingPingIndex(long ntDate, long pingNumber) {
		super(ntDate, pingNumber, 0, null);
	}
}
