package no.torteno.korona.util.transform;

import java.awt.geom.Point2D;
import java.util.OptionalDouble;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Places pings in a metric world frame (x east, y north, z up) around a reference position: a ping's ship frame
 * (x forward, y to port, z up) is moved to its position and turned to its NMEA heading, else to
 * {@link #fallbackHeadingCalculation}.
 */
public abstract class PingTransform {
	private static final Vec3 UP = new Vec3(0, 0, 1);
	/** Turns the ship's forward axis (x) to south (-y), the axis that heading rotations turn to the heading. */
	private static final Matrix3 FORWARD_TO_SOUTH = Matrix3.createRotation(-90, UP);

	private final @Nullable GeoPoint reference;

	/** A transform around the position of the ping. */
	protected PingTransform(Ping ping) {
		this(ping.getPingIndex().getGeographicalPosition());
	}

	protected PingTransform(@Nullable GeoPoint reference) {
		this.reference = reference;
	}

	/** The heading rotation of a ping without an NMEA heading, in the form of {@link #headingRotation}. */
	protected abstract Matrix3 fallbackHeadingCalculation(Ping ping);

	/** The rotation that turns south to a ship heading (degrees clockwise from north). */
	protected static Matrix3 headingRotation(double heading) {
		return Matrix3.createRotation(180 - heading, UP);
	}

	public @Nullable GeoPoint getReferenceGeoPos() {
		return reference;
	}

	/** The transform from the ship frame of the ping to the world frame: to its position, turned to its heading. */
	public TRS getHeadingTransform(Ping ping) {
		OptionalDouble heading = DataUtils.getHeadingFromNmea(ping);
		Matrix3 rotation = heading.isPresent() ? headingRotation(heading.getAsDouble()) : fallbackHeadingCalculation(ping);
		return new TRS(transform(ping.getPingIndex(), 0f), rotation.multiply(FORWARD_TO_SOUTH));
	}

	/**
	 * The transform from the ship frame of the ping to the world frame: the heading transform, as the roll of the
	 * ship is left to the transducer mounts (PROMUS's TransducerMount turns by it).
	 */
	public TRS getTransform(Ping ping) {
		return getHeadingTransform(ping);
	}

	/** The world point of a position at a depth; the reference itself if either is unknown. */
	public Vec3 transform(@Nullable GeoPoint position, float depth) {
		if (reference == null || position == null) {
			return new Vec3(0, 0, -depth);
		}
		Point2D offset = Earth.getApproximateOffset(reference, position);
		return new Vec3((float) offset.getX(), (float) offset.getY(), -depth);
	}

	/** The world point of the position of a ping at a depth. */
	public Vec3 transform(PingIndex pingIndex, float depth) {
		return transform(pingIndex.getGeographicalPosition(), depth);
	}

	/** The position of a world point; null without a reference. */
	public @Nullable GeoPoint toGeoPos(Vec3 point) {
		return reference == null ? null : Earth.getApproximateGeoPoint(reference, new Point2D.Double(point.x(), point.y()));
	}
}
