/*
 * Collects one waypoint per sonar file for a single beam mode from a stream of ping selections,
 * and serves their positions as geo points. Entries are keyed by SonarFile, whose ordering and
 * equality use only its sort key. Points therefore come out in sort-key order, and a later ping
 * with the same key replaces the earlier one.
 */
package no.torteno.profos.data;

import java.util.NavigableMap;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.privenix.lsss.api.util.GeoPoint;

public final class PositionTrack implements Consumer<Optional<PingSelection>>, GeoPointSource {

	private final BeamMode mode;
	private final NavigableMap<SonarFile, Waypoint> positions = new ConcurrentSkipListMap<>();

	public PositionTrack(BeamMode mode) {
		this.mode = mode;
	}

	public NavigableMap<SonarFile, Waypoint> getLocations() {
		return positions;
	}

	public void update(Optional<PingSelection> optional) {
		// An empty selection clears the whole track, while a ping without that mode or without a
		// waypoint leaves it unchanged.
		if (optional.isEmpty()) {
			positions.clear();
			return;
		}

		var ping = optional.get().getByMode(mode);
		if (ping == null) {
			return;
		}

		var waypoint = ping.getExtra();
		if (waypoint == null) {
			return;
		}

		positions.put(ping.getId(), waypoint);
	}

	@Override
	public Stream<GeoPoint> points() {
		return positions.values().stream().map(Waypoint::getPosition);
	}

	@Override
	public void accept(Optional<PingSelection> optional) {
		update(optional);
	}
}
