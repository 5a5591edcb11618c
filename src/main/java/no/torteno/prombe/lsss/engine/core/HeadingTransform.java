/*
 * Wraps the heading TRS that a PingTransform gives for one ping, and maps points from the
 * transducer frame into that heading frame. The channel variant first converts 2D ping-frame
 * coordinates with PingGeometry.toTransducerFrame.
 */
package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

public final class HeadingTransform {

	private final TRS headingTransform;

	/**
	 * Package-private; instances come from PingGeometry.createHeadingTransform.
	 */
	HeadingTransform(PingTransform transform, Ping ping) {
		this.headingTransform = transform.getHeadingTransform(ping);
	}

	public Vec3 toHeadingFrame(Vec3 pointInTransducerFrame) {
		return headingTransform.transformPoint(pointInTransducerFrame);
	}

	public Vec3 toHeadingFrameFromChannel(ChannelData data, Vec3 pointInPingFrame) {
		Vec3 pointInTransducerFrame = PingGeometry.toTransducerFrame(data, pointInPingFrame);
		return toHeadingFrame(pointInTransducerFrame);
	}
}
