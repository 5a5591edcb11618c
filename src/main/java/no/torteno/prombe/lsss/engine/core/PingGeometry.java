/*
 * Converts between coordinate frames of a ping. A 2D ping frame (x range forward, y depth) maps to
 * a 3D transducer frame, and points can also map to geographic positions or heading frames through
 * a PingTransformWithTangent built from the engine's DataFileSet and an optional boat position. A
 * ping-frame point can be mapped back to the channel and sample containing it, using the steering
 * configuration's angle-to-beam lookup. Beam direction and heading transform objects are created
 * here so their constructors stay package-private.
 */
package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingGeometry {

	private final PingTransform transform;

	public PingGeometry(EngineContext engine, @Nullable GeoPoint boatPosition) {
		this.transform = new PingTransformWithTangent(engine.getDataFileSet(), boatPosition);
	}

	public PingTransform getTransform() {
		return transform;
	}

	public static @Nullable Vec3 toPingFrame(Ping ping, Vec3 vec) {
		// The transducer depth comes from whichever channel data getNonNullChannelData returns;
		// without any, no conversion is possible.
		var data = ping.getNonNullChannelData();
		return data == null ? null : toTransducerFrame(data, vec);
	}

	/**
	 * Convert 2D local coordinates where y is depth relative to water surface, to
	 * 3D coordinates with z being outward from water surface at x = y = 0 at the
	 * transducer.
	 */
	public static Vec3 toTransducerFrame(ChannelData data, Vec3 vec) {
		float depth = data.getTransducerDepth();
		// Example: with transducer depth 5, the point (10, 20) becomes (0, -10, 15). Forward range
		// goes to negative y, and z is the depth below the transducer.
		return new Vec3(0, -vec.x(), vec.y() - depth);
	}

	public static TRS createTransducerTransform(ChannelData data) {
		float depth = data.getTransducerDepth();
		var rotationFromTransducerFrame = Matrix3.createRotation(90, new Vec3(1, 0, 0)).multiply(Matrix3.createRotation(-90, new Vec3(0, 1, 0)));
		// Translates by the negated transducer depth, after a rotation made of 90° about x applied
		// after -90° about y.
		return new TRS(new Vec3(0, 0, -depth), rotationFromTransducerFrame, 1);
	}

	public static @Nullable ChannelSample findSampleIndex(SteeringPingItem config, Ping ping, Vec3 point) {
		float range = point.length();
		// The range is the point's distance from the origin. The beam is picked from the point's
		// angle atan2(y, x) in degrees.
		int channel = config.beamOfAngle((float) Math.toDegrees(Math.atan2(point.y(), point.x())));
		ChannelData data = ping.getChannelData(channel);
		if (data == null) return null;

		int sampleIndex = data.rangeToContainingSampleIndex(range);
		// Returns null when the range falls before the first or after the last sample of that
		// channel.
		return (sampleIndex < 0 || sampleIndex >= data.getCount()) ? null
				: new ChannelSample(channel, sampleIndex);
	}

	public @Nullable GeoPoint toGeoPoint(Vec3 pointInPingFrame) {
		return transform.toGeoPos(pointInPingFrame);
	}

	public HeadingTransform createHeadingTransform(Ping ping) {
		return new HeadingTransform(transform, ping);
	}

	public static BeamDirection createBeamDirection(SteeringPingItem config, ChannelData data) {
		return new BeamDirection(config, data);
	}
}
