/*
 * Stores transducer pose datagrams in time order, keyed by their date, so a later datagram with
 * the same date replaces the earlier one.
 */
package no.torteno.promus.beamcluster;

import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.promus.ping.ChannelIndexDatagram;
import no.torteno.promus.ping.TransducerPoseDatagram;

/**
 * PingHistory keeps track of pings by time, based on {@link TransducerPoseDatagram}
 */
final class PingHistory {

	private final NavigableMap<Long, TransducerPoseDatagram> timeline = new TreeMap<>();

	TransducerPoseDatagram latest() {
		// lastKey throws NoSuchElementException while the history is empty.
		Long latestKey = this.timeline.lastKey();
		return this.timeline.get(latestKey);
	}

	void add(TransducerPoseDatagram datagram) {
		this.timeline.put(datagram.getNTDate(), datagram);
	}

	int size() {
		return this.timeline.size();
	}

	ChannelIndexDatagram viewFrom(long time) {
		// Passes the live map itself, not a copy.
		return new ChannelIndexDatagram(time, this.timeline);
	}
}
