/*
 * Selects between the omni and the vertical beam of a ping.
 */
package no.torteno.profos.data;

public enum BeamMode {
	OMNI,
	VERTICAL
}
