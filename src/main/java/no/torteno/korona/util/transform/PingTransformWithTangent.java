package no.torteno.korona.util.transform;

import java.awt.geom.Point2D;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Matrix3;

import org.jspecify.annotations.Nullable;

/**
 * A {@link PingTransform} that turns pings without a heading to the direction of the track: the tangent
 * through the positions of the pings before and after them in the data file set.
 */
public final class PingTransformWithTangent extends PingTransform {
	private final DataFileSet dataFileSet;

	public PingTransformWithTangent(DataFileSet dataFileSet, @Nullable GeoPoint reference) {
		super(reference);
		this.dataFileSet = dataFileSet;
	}

	/** A transform around the position of the ping. */
	public PingTransformWithTangent(DataFileSet dataFileSet, Ping ping) {
		super(ping);
		this.dataFileSet = dataFileSet;
	}

	@Override
	protected Matrix3 fallbackHeadingCalculation(Ping ping) {
		long number = ping.getPingIndex().getPingNumber();
		PingIndex before = dataFileSet.getPingIndexClamped(number - 1);
		PingIndex after = dataFileSet.getPingIndexClamped(number + 1);
		GeoPoint from = before.getGeographicalPosition();
		GeoPoint to = after.getGeographicalPosition();
		if (from == null || to == null || from.equals(to)) {
			return headingRotation(0);
		}
		Point2D d = Earth.getApproximateOffset(from, to);
		return headingRotation(Math.toDegrees(Math.atan2(d.getX(), d.getY())));
	}
}
