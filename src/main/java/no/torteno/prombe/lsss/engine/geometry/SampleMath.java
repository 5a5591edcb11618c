package no.torteno.prombe.lsss.engine.geometry;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The geometry of the samples of the PROMBE fan.
 */
public final class SampleMath {

	private SampleMath() {
	}

	/** @return the depths along the beam of {@code data} */
	public static SampleRange forChannel(SteeringPingItem angles, ChannelData data) {
		return new SampleRange(PingGeometry.createBeamDirection(angles, data));
	}

	/**
	 * @param point a point of the fan plane: x across, y the depth
	 * @return the point in 3D with z up from the water surface, or null if the ping has no data
	 */
	public static @Nullable Vec3 toWorld(Ping ping, Vec3 point) {
		return PingGeometry.toPingFrame(ping, point);
	}
}
