package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.math.linalg.Vec3;

public final class BeamDirection {

	private final ChannelData channelData;
	private final float sinAngle;
	private final float cosAngle;

	/**
	 * The beam angle comes from the configuration in degrees. Its sine and cosine are computed
	 * once, so each sample vector needs only two multiplications.
	 */
	BeamDirection(SteeringPingItem config, ChannelData data) {
		this.channelData = data;
		double angle = Math.toRadians(config.angleOfBeam(data.getChannel()));
		sinAngle = (float) Math.sin(angle);
		cosAngle = (float) Math.cos(angle);
	}

	public Vec3 getSampleVector(int sampleIndex) {
		float range = channelData.getSampleRange(sampleIndex);
		return toVector(range);
	}

	public Vec3 toVector(float range) {
		return new Vec3(range * cosAngle, range * sinAngle, 0);
	}

	/**
	 * The vertical depth of the sample with the given {@code sampleIndex}; recall
	 * that positive depth is downward and positive sample range is forward away
	 * from the transducer.
	 */
	public float getSampleDepth(int sampleIndex) {
		return depthAtRange(channelData.getSampleRange(sampleIndex));
	}

	public float depthAtRange(float sampleRange) {
		// Positive depth is downward, so a beam with a positive angle gives a smaller depth. For
		// example, a transducer at 5 with range 10 at 30° gives 5 - 10 * 0.5 = 0.
		return channelData.getTransducerDepth() - sampleRange * sinAngle;
	}
}
