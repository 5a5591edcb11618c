package no.torteno.korona.data.datamanager;

/**
 * Settings of how a data manager treats its data; plugins subclass it with the settings their data needs.
 */
public abstract class DataConfiguration {
}
