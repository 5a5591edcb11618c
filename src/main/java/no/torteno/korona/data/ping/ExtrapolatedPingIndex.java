package no.torteno.korona.data.ping;

import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * A ping index outside the pings of a data set, extrapolated from its nearest ping: there is no ping there.
 */
public final class ExtrapolatedPingIndex extends DefaultPingIndex {

	public ExtrapolatedPingIndex(long ntDate, long pingNumber, double vesselDistance, @Nullable GeoPoint position) {
		super(ntDate, pingNumber, vesselDistance, position);
	}
}
