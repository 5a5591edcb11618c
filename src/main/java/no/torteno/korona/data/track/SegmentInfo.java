package no.torteno.korona.data.track;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;

/**
 * What is known of a segment without reading its pings: its raw file configuration and its ping range.
 */
public record SegmentInfo(RawFileConfiguration rawFileConfiguration, PingRange pingRange) {
}
