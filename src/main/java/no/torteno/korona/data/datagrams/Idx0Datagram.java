/*
 * Reads and writes one ping entry of an index file as a fixed 32-byte body: a 4-byte ping number,
 * three doubles (vessel distance, latitude, longitude) and a 4-byte offset. The two constructors
 * and write use the same order, and the PingIndex methods expose the values.
 */
package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.ping.PingIndex;

import org.jspecify.annotations.Nullable;

/**
 * A ping of an index file (IDX0, as in EK60 .idx files): ping number, vessel distance, latitude and longitude,
 * and the offset of the ping in its raw file (or the number of its file in a folder of files).
 */
public final class Idx0Datagram extends BaseDatagram implements PingIndex {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("IDX0", Idx0Datagram::new);
	private long pingNumber;
	private final double vesselDistance;
	private @Nullable GeoPoint position;
	private final long fileOffset;

	public Idx0Datagram(long ntDate, long pingNumber, double vesselDistance, @Nullable GeoPoint position, long fileOffset) {
		super(ntDate);
		this.pingNumber = pingNumber;
		this.vesselDistance = vesselDistance;
		this.position = position;
		this.fileOffset = fileOffset;
	}

	public Idx0Datagram(long ntDate, ByteBuffer buffer) {
		super(ntDate);
		// The 32-bit field is read unsigned, so a stored -1 becomes 4294967295 rather than a
		// negative ping number.
		pingNumber = Integer.toUnsignedLong(buffer.getInt());
		vesselDistance = buffer.getDouble();
		double latitude = buffer.getDouble();
		double longitude = buffer.getDouble();
		// Only a NaN latitude marks a missing position; the longitude is not checked. GeoPoint
		// takes longitude first.
		position = Double.isNaN(latitude) ? null : new GeoPoint(longitude, latitude);
		fileOffset = Integer.toUnsignedLong(buffer.getInt());
	}

	@Override
	public void write(ByteBuffer buffer) {
		// The casts keep only the low 32 bits, so a ping number or offset above 4294967295 does
		// not read back as set.
		buffer.putInt((int) pingNumber).putDouble(vesselDistance);
		// A null position is written as NaN for both coordinates, which the reading constructor
		// turns back into null.
		buffer.putDouble(position != null ? position.getLatitude() : Double.NaN);
		buffer.putDouble(position != null ? position.getLongitude() : Double.NaN);
		buffer.putInt((int) fileOffset);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	public long getFileOffset() {
		return fileOffset;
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
	public String toStringExtra() {
		return "ping " + pingNumber + ", offset " + fileOffset;
	}
}
