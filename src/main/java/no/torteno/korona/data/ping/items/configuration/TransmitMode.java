package no.torteno.korona.data.ping.items.configuration;

import no.torteno.korona.data.ping.items.channel.ChannelData;

/**
 * How the transceiver worked in a ping: transmitting, only listening, or in test mode.
 */
public enum TransmitMode {
	ACTIVE, PASSIVE, TEST;

	public static String getTransmitModeString(ChannelData channelData) {
		return switch (channelData.getTransmitMode()) {
			case ACTIVE -> "Active";
			case PASSIVE -> "Passive";
			case TEST -> "Test";
		};
	}
}
