package no.torteno.korona.computation;

/** What a module does to the pings that pass through it. */
public enum ModuleCategory {
	/** Adds datagrams to pings. */
	ADDS_DATAGRAM,
	/** Changes the channels of the pings. */
	MODIFIES_CHANNELS,
	/** Changes the sample data of the pings. */
	MODIFIES_DATA,
	/** Leaves the pings as they are, for instance to analyse or show them. */
	NO_MODIFICATION,
	/** Removes datagrams from pings. */
	REMOVES_DATAGRAM
}
