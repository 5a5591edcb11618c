/*
 * One phantom output channel: it builds power data for a ping, or null when nothing falls inside,
 * and reports its y offset.
 */
package no.torteno.prombe.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.datagram.SteeringPingItem;

import org.jspecify.annotations.Nullable;

interface PhantomSource {
	@Nullable PowerData getPhantomPowerData(final Ping ping, final SteeringPingItem spi);
	float getY();
}
