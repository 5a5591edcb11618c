package no.torteno.promus.core.util;

import java.util.function.IntUnaryOperator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;

/**
 * The beams of an MS70 ping that hold data: the first and last beam within a fan and the first and last fan, each
 * numbered from 1; 0 for a ping without data.
 */
public final class PingBeamLimits {

	private PingBeamLimits() {
	}

	public static int firstBeam(Ping ping) {
		return limit(ping, true, true);
	}

	public static int lastBeam(Ping ping) {
		return limit(ping, true, false);
	}

	public static int firstFan(Ping ping) {
		return limit(ping, false, true);
	}

	public static int lastFan(Ping ping) {
		return limit(ping, false, false);
	}

	private static int limit(Ping ping, boolean beam, boolean first) {
		BeamGridPingItem beams = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		if (beams == null) {
			return 0;
		}
		IntUnaryOperator number = channel -> 1 + (beam ? beams.columnOf(channel) : beams.rowOf(channel));
		var numbers = ping.getNonNullPowerDatas().mapToInt(PowerData::getChannel).map(number);
		return (first ? numbers.min() : numbers.max()).orElse(0);
	}
}
