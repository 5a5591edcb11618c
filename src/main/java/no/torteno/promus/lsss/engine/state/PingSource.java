package no.torteno.promus.lsss.engine.state;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.util.overlays.HistogramOverlay;
import no.torteno.tools.listening.ChangeManager;

import org.jspecify.annotations.Nullable;

/**
 * The PROMUS ping that the displays show: it keeps about the same time when the data files change; its change manager
 * tells when it changes.
 */
public final class PingSource {
	private final GeometrySettings data;
	private final ChangeManager changeManager = new ChangeManager();
	private volatile @Nullable Ping currentPing;

	public PingSource(GeometrySettings data) {
		this.data = data;
		data.getChangeManager().addListener(() -> {
			DataFileSet files = data.getDataFileSet();
			Ping current = currentPing;
			currentPing = null;
			if (files.getTotalRange().isEmpty()) {
				changeManager.notifyListeners();
			} else {
				setPingIndex(current == null ? files.getTotalRange().begin()
						: files.getClosestPingIndex(PingMapping.ntDateToTimeValue(current.getNTDate()), PingMapping.TIME));
			}
		});
	}

	public @Nullable Ping getCurrentPing() {
		return currentPing;
	}

	public @Nullable PingIndex getPingIndex() {
		Ping ping = currentPing;
		return ping == null ? null : ping.getPingIndex();
	}

	/** Shows the ping of the index (the last ping for the end of the data); none for null. */
	public void setPingIndex(@Nullable PingIndex pingIndex) {
		DataFileSet files = data.getDataFileSet();
		if (pingIndex != null && pingIndex.equals(files.getTotalRange().end())) {
			pingIndex = files.previousOrNull(pingIndex);
		}
		if (pingIndex == null ? currentPing == null : pingIndex.equals(getPingIndex())) {
			return;
		}
		currentPing = pingIndex == null ? null : files.getPing(pingIndex);
		changeManager.notifyListeners();
	}

	/** Shows the ping closest in time to an NT date. */
	public void selectNTDate(long ntDate) {
		setPingIndex(data.getDataFileSet().getClosestPingIndex(PingMapping.ntDateToTimeValue(ntDate), PingMapping.TIME));
	}

	/** The number of samples of the current ping in each whole dB of Sv, from {@link HistogramOverlay#MIN_DB}. */
	public int[] getHistogram() {
		int[] counts = new int[-HistogramOverlay.MIN_DB];
		Ping ping = currentPing;
		if (ping != null) {
			ping.getNonNullPowerDatas().forEach(data -> {
				for (float logSv : data.getLogSv()) {
					int bin = (int) Math.floor(logSv) - HistogramOverlay.MIN_DB;
					if (bin >= 0 && bin < counts.length) {
						counts[bin]++;
					}
				}
			});
		}
		return counts;
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
