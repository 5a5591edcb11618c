package no.torteno.promus.lsss.beammask;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.PingSource;

import org.jspecify.annotations.Nullable;

/**
 * Moves the PROMUS ping that the displays show through the PROMUS data, one or more pings at a time.
 */
final class PingCursor {

	private final PingSource pingSource;
	private final GeometrySettings data;

	PingCursor(PingSource pingSource, GeometrySettings data) {
		this.pingSource = pingSource;
		this.data = data;
	}

	@Nullable PingIndex getCurrentIndex() {
		return pingSource.getPingIndex();
	}

	void setCurrentIndex(@Nullable PingIndex index) {
		pingSource.setPingIndex(index);
	}

	/** Moves {@code delta} pings on, stopping at the first and the last ping. */
	void step(long delta) {
		DataFileSet files = data.getDataFileSet();
		PingIndex current = getCurrentIndex();
		// Does nothing without a current ping or with an empty range.
		if (current == null || files.getTotalRange().isEmpty()) {
			return;
		}
		long first = files.getTotalRange().begin().getPingNumber();
		// The range end is exclusive. For pings 100 up to 200, current 195 and delta 10 stop at
		// 199; delta -200 stops at 100.
		long last = files.getTotalRange().end().getPingNumber() - 1;
		setCurrentIndex(files.getPingIndex(Math.max(first, Math.min(last, current.getPingNumber() + delta))));
	}
}
