package no.torteno.korona.data.datamanager;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;

/**
 * Pings that can be found by a value along a ping axis.
 */
public interface PingContainer {

	/** The ping whose value on the {@code mapping} axis is closest to {@code value}. */
	PingIndex getClosestPingIndex(double value, PingMapping mapping);
}
