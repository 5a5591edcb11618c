/*
 * Builds, for one ping, the MaskedRangeIterable that reports its masked ranges.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.korona.data.ping.Ping;

@FunctionalInterface
interface PingMaskedRangeFactory {
    MaskedRangeIterable createMaskedRanges(Ping ping);
}
