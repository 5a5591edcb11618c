/*
 * Snapshot of the ping view; ping stays null without a usable ping, keeping default metrics and an
 * empty configuration.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;

import org.jspecify.annotations.Nullable;

final class PingState {
    boolean hasPrevious;
    boolean hasNext;
    @Nullable Ping ping;
    PingMetrics metrics = PingMetrics.defaultMetrics();
    SteeringPingItem configuration = new SteeringPingItem();
}
