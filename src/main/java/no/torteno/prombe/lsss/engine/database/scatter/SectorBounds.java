/*
 * Works out, for one ping, the range, beam angle and depth limits of the fan sector it covers,
 * clipped to the grid configuration. It also merges several such bounds into one envelope with an
 * averaged transducer depth.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.config.PrombeGridConf;

import org.jspecify.annotations.Nullable;

final class SectorBounds {

	float minRange;
	float maxRange;
	float startAngle;
	float endAngle;
	float minValue;
	float maxValue;
	float transducerDepth;

	private SectorBounds() {
	}

	/**
	 * Returns null when the ping has no steering item or no samples. The range is the overlap of
	 * the configured limits and the ping's own, and the beam numbers are clamped to 1 through the
	 * beam count.
	 */
	static @Nullable SectorBounds fromPing(Ping ping, PrombeGridConf gridConfiguration) {
		var beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
		if (beamAngles == null) {
			return null;
		}
		if (!DataUtils.hasSamples(ping)) {
			return null;
		}

		var sectorBounds = new SectorBounds();
		sectorBounds.minRange = Math.max(gridConfiguration.rangeLimits.getValue().min(), DataUtils.getMinRange(ping));
		sectorBounds.maxRange = Math.min(gridConfiguration.rangeLimits.getValue().max(), DataUtils.getMaxRange(ping));

		int minBeam = (int) Math.max(gridConfiguration.fanLimits.getValue().min(), 1);
		int maxBeam = (int) Math.min(gridConfiguration.fanLimits.getValue().max(), beamAngles.getBeamCount());
		// Beam angles relative to the vertical axis
		sectorBounds.startAngle = beamAngles.angleOfBeam(minBeam)-270;
		sectorBounds.endAngle = beamAngles.angleOfBeam(maxBeam)-270;

		sectorBounds.minValue = gridConfiguration.depthLimits.getValue().min();
		sectorBounds.maxValue = gridConfiguration.depthLimits.getValue().max();

		var powerData = ping.getNonNullPowerData();
		if (powerData != null) {
			float transducerDepth = powerData.getTransducerDepth();

			// Depth limits are narrowed to what the sector can reach, where depth = transducer
			// depth + range * cos(angle). For example, with transducer depth 5, max range 100 and
			// edge angles 30 and 60, the edges reach about 91.6 and 55.
			float minDepth1 = transducerDepth + sectorBounds.minRange * (float) Math.cos(Math.toRadians(sectorBounds.startAngle));
			float minDepth2 = transducerDepth + sectorBounds.minRange * (float) Math.cos(Math.toRadians(sectorBounds.endAngle));
			float minDepth = Math.min(minDepth1, minDepth2);
			sectorBounds.minValue = Math.max(sectorBounds.minValue, minDepth);

			float maxDepth1 = transducerDepth + sectorBounds.maxRange * (float) Math.cos(Math.toRadians(sectorBounds.startAngle));
			float maxDepth2 = transducerDepth + sectorBounds.maxRange * (float) Math.cos(Math.toRadians(sectorBounds.endAngle));
			// When the sector spans angle zero, the vertical beam reaches transducer depth +
			// maxRange, deeper than either edge.
			float maxDepth = Math.min(sectorBounds.startAngle, sectorBounds.endAngle) <= 0 && Math.max(sectorBounds.startAngle, sectorBounds.endAngle) >= 0 ? transducerDepth + sectorBounds.maxRange : Math.max(maxDepth1, maxDepth2);
			sectorBounds.maxValue = Math.min(sectorBounds.maxValue, maxDepth);

			// Stays 0 when the ping has no power data.
			sectorBounds.transducerDepth = powerData.getTransducerDepth();
		}
		return sectorBounds;
	}

	/**
	 * Widens each limit to cover the other bounds; transducer depth is only summed here and is
	 * divided in merge.
	 */
	private void include(SectorBounds sectorBounds) {
		minRange = Math.min(minRange, sectorBounds.minRange);
		maxRange = Math.max(maxRange, sectorBounds.maxRange);
		startAngle = Math.min(startAngle, sectorBounds.startAngle);
		endAngle = Math.max(endAngle, sectorBounds.endAngle);
		minValue = Math.min(minValue, sectorBounds.minValue);
		maxValue = Math.max(maxValue, sectorBounds.maxValue);
		transducerDepth += sectorBounds.transducerDepth;
	}

	/**
	 * Changes the first list element in place and returns it. The average divides by the list
	 * size, so it includes depth 0 from pings without power data.
	 */
	static @Nullable SectorBounds merge(List<SectorBounds> list) {
		if (list.isEmpty()) {
			return null;
		}
		var sectorBounds = list.getFirst();
		for (int i = 1; i < list.size(); i++) {
			sectorBounds.include(list.get(i));
		}
		sectorBounds.transducerDepth /= list.size();
		return sectorBounds;
	}

}
