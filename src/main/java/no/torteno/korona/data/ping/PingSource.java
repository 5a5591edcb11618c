package no.torteno.korona.data.ping;

/**
 * Something that pings come from under one configuration: a segment of a file, or the output of a module.
 */
public interface PingSource {

	PingConfiguration getPingConfiguration();
}
