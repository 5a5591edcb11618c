/*
 * Tracks the single selected ping for the engine's current DataFileSet and broadcasts each new
 * selection, or Optional.empty() when cleared, to listeners. When the engine context changes, the
 * selection is moved to the ping closest in time to the old one, or to the first ping if none was
 * selected. Every setter goes through setCurrentPingIndex, which steps off the exclusive end index
 * and notifies only when the index object changes. The histogram and the shift helper read the
 * selection from a single local copy of the volatile field.
 */
package no.torteno.prombe.lsss.engine.core;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.util.overlays.HistogramOverlay;
import no.torteno.tools.listening.ArgChangeManager;

import org.jspecify.annotations.Nullable;

/**
 * Handles the "selected" ping in LSSS.
 */
public final class CurrentPingSelector {

	private final EngineContext engine;

	private final ArgChangeManager<Optional<Ping>> pingChangeManager = new ArgChangeManager<>();

	/**
	 * Volatile because it may be read from other threads, and readers copy it to a local once so a
	 * concurrent change cannot split a null check from its use.
	 */
	private volatile @Nullable Ping currentPing;

	public CurrentPingSelector(EngineContext engine) {
		this.engine = engine;

		engine.getChangeManager().addListener(() -> {
			var context = engine.getDataFileSet();
			var totalPingRange = context.getTotalRange();
			if (totalPingRange.isEmpty()) {
				setCurrentPingIndex(null);
				return;
			}

			// Try to keep the same time independently of the ping index changes:
			var current = currentPing;
			var currentPingIndex = current == null
					? totalPingRange.begin()
					: context.getClosestPingIndex(PingMapping.ntDateToTimeValue(current.getNTDate()), PingMapping.TIME);
			// Clearing first defeats the unchanged-index shortcut in setCurrentPingIndex. A ping
			// is then reloaded from the new file set, and listeners are notified even when the
			// closest index is the same.
			setCurrentPingIndex(null);
			setCurrentPingIndex(currentPingIndex);
		});
	}

	public ArgChangeManager<Optional<Ping>> getPingChangeManager() {
		return pingChangeManager;
	}


	public @Nullable Ping getCurrentPing() {
		return currentPing;
	}

	public @Nullable PingIndex getCurrentPingIndex() {
		Ping ping = currentPing;
		return ping == null ? null : ping.getPingIndex();
	}

	public void setCurrentPingIndex(@Nullable PingIndex pingIndex) {
		var withoutEnd = engine.getDataFileSet();

		// Avoid selecting the end index itself:
		if (pingIndex != null && pingIndex.equals(withoutEnd.getTotalRange().end())) {
			pingIndex = withoutEnd.previousOrNull(pingIndex);
		}

		PingIndex old = getCurrentPingIndex();
		// This compares by reference, so a distinct but equal PingIndex still reloads the ping and
		// notifies listeners.
		if (old == pingIndex) return;

		currentPing = pingIndex == null ? null : withoutEnd.getPing(pingIndex);
		pingChangeManager.notifyListeners(Optional.ofNullable(currentPing));
	}

	/** The number of samples of the current ping in each whole dB of Sv, from {@link HistogramOverlay#MIN_DB}. */
	public int[] getHistogram() {
		Ping ping = currentPing;
		// One bin per whole dB from MIN_DB up to 0. For example, with MIN_DB = -90, a logSv of
		// -45.3 floors to -46 and lands in bin 44.
		int[] counts = new int[-HistogramOverlay.MIN_DB];
		if (ping != null) {
			ping.getNonNullPowerDatas().forEach(data -> {
				for (float logSv : data.getLogSv()) {
					int bin = (int) Math.floor(logSv) - HistogramOverlay.MIN_DB;
					// Values below MIN_DB or at and above 0 dB are dropped rather than clamped.
					if (bin >= 0 && bin < counts.length)
						counts[bin]++;
				}
			});
		}
		return counts;
	}

	public void setCurrentPingByTime(long ntDate) {
		var config = engine.getDataFileSet();
		var pingIndex = config.getClosestPingIndex(PingMapping.ntDateToTimeValue(ntDate), PingMapping.TIME);
		setCurrentPingIndex(pingIndex);
	}

	public void shiftCurrentPing(long increment) {
		Ping old = this.currentPing;
		if (old == null) return;

		var config = engine.getDataFileSet();
		// The shift is by ping number, not by index. When the target number has no index, for
		// example past either end, the selection stays as it is.
		var next = config.getPingIndexOrNull(old.getPingNumber() + increment);
		if (next == null) return;

		setCurrentPingIndex(next);
	}
}
