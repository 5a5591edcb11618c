package no.torteno.korona.data.ping;

import java.time.Instant;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.tools.time.NTDate;

import org.jspecify.annotations.Nullable;

/**
 * Where a ping lies in a data set: its time, number, vessel distance (nautical miles) and position.
 * Indices are ordered by ping number, then by time.
 */
public interface PingIndex extends Comparable<PingIndex> {

	long getNTDate();

	long getPingNumber();

	void setPingNumber(long pingNumber);

	/** Vessel log distance in nautical miles. */
	double getVesselDistance();

	@Nullable GeoPoint getGeographicalPosition();

	void setGeographicalPosition(@Nullable GeoPoint position);

	default long getTimeInMillis() {
		return NTDate.ntDateToTimeInMillis(getNTDate());
	}

	default Instant getInstant() {
		return Instant.ofEpochMilli(getTimeInMillis());
	}

	@Override
	default int compareTo(PingIndex other) {
		int c = Long.compare(getPingNumber(), other.getPingNumber());
		return c != 0 ? c : Long.compare(getNTDate(), other.getNTDate());
	}
}
