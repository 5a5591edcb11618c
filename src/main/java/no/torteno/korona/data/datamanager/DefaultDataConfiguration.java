package no.torteno.korona.data.datamanager;

/**
 * The data configuration of data that needs no settings of its own.
 */
public final class DefaultDataConfiguration extends DataConfiguration {
}
