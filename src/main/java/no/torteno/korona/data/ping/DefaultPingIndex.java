/*
 * Holds a ping's time, number, vessel distance and position. Time and distance are fixed at
 * construction. The ping number and position can be changed later. Ordering and the conversions of
 * time come from the PingIndex defaults.
 */
package no.torteno.korona.data.ping;

import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * A ping index that keeps its values.
 */
public class DefaultPingIndex implements PingIndex {

	private final long ntDate;
	/**
	 * Not final, so that setPingNumber can renumber the ping; renumbering changes compareTo, so an
	 * index should not be renumbered while it is a key of a sorted map.
	 */
	private long pingNumber;
	private final double vesselDistance;
	/**
	 * May be null when no position is known.
	 */
	private @Nullable GeoPoint position;

	public DefaultPingIndex(long ntDate, long pingNumber, double vesselDistance, @Nullable GeoPoint position) {
		this.ntDate = ntDate;
		this.pingNumber = pingNumber;
		this.vesselDistance = vesselDistance;
		this.position = position;
	}

	@Override
	public long getNTDate() {
		return ntDate;
	}

	@Override
	public long getPingNumber() {
		return pingNumber;
	}

	@Override
	public void setPingNumber(long pingNumber) {
		this.pingNumber = pingNumber;
	}

	@Override
	public double getVesselDistance() {
		return vesselDistance;
	}

	@Override
	public @Nullable GeoPoint getGeographicalPosition() {
		return position;
	}

	@Override
	public void setGeographicalPosition(@Nullable GeoPoint position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return "ping " + pingNumber + " at " + getInstant();
	}
}
