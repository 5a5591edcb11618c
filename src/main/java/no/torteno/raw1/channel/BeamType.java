/*
 * Chooses the tx ping name prefix, calibration mode and, for OMNI, reversed beam row order.
 */
package no.torteno.raw1.channel;

public enum BeamType {
	PENCIL,
	OMNI,
	VERTICAL,
}
