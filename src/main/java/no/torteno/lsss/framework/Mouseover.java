package no.torteno.lsss.framework;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.listening.ListenableProperty;

import org.jspecify.annotations.Nullable;

/**
 * Where the mouse points in any view: a geographical position, the ping and the depth there; while frozen
 * it keeps its position so that other views can show it.
 */
public final class Mouseover {

	private final ListenableProperty<@Nullable GeoPoint> geoPos = new ListenableProperty<>(null);
	private final ListenableProperty<@Nullable PingIndex> pingIndex = new ListenableProperty<>(null);
	private final ListenableProperty<@Nullable Float> depth = new ListenableProperty<>(null);
	private final ListenableProperty<Boolean> frozen = new ListenableProperty<>(false);

	/** Clears the position: the mouse points at nothing. */
	public void setPos() {
		set(null, null, null);
	}

	public void setPos(@Nullable GeoPoint pos, float depth) {
		set(pos, null, depth);
	}

	public void setPos(@Nullable GeoPoint pos, @Nullable PingIndex ping, float depth) {
		set(pos, ping, depth);
	}

	private synchronized void set(@Nullable GeoPoint pos, @Nullable PingIndex ping, @Nullable Float z) {
		if (frozen.getValue())
			return;
		geoPos.setValue(pos);
		pingIndex.setValue(ping);
		depth.setValue(z);
	}

	public ListenableProperty<@Nullable GeoPoint> geoPos() {
		return geoPos;
	}

	public ListenableProperty<@Nullable PingIndex> pingIndex() {
		return pingIndex;
	}

	public ListenableProperty<@Nullable Float> depth() {
		return depth;
	}

	public ListenableProperty<Boolean> frozen() {
		return frozen;
	}

	public @Nullable GeoPoint getGeoPos() {
		return geoPos.getValue();
	}

	public @Nullable PingIndex getPingIndex() {
		return pingIndex.getValue();
	}

	public @Nullable Float getDepth() {
		return depth.getValue();
	}

	public boolean isFrozen() {
		return frozen.getValue();
	}
}
