/*
 * Holds five marker-name constants; the private constructor means they are only used statically.
 */
package no.torteno.raw1.channel;

/**
 * SMS marker names.
 */
public final class SmsMarkers {

	public static final String mainMarker = "SMSM";
	public static final String forwardMarker = "SMSF";
	public static final String backMarker = "SMSB";
	public static final String sideMarker = "SMSS";
	public static final String probeMarker = "SMSP";

private SmsMarkers() {}

}
