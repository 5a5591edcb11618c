package no.torteno.promus.lsss.engine.state;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.framework.InterpretationSettings;
import no.torteno.lsss.util.overlays.HistogramOverlay;
import no.torteno.school.ui.PingAlignment;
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

	/** Shows the ping, and centres LSSS's echogram on the ping of about the same time if that is outside it. */
	public void scrollTo(PingIndex pingIndex) {
		setPingIndex(pingIndex);
		InterpretationSettings settings = data.getDataConf().getLSSS().getInterpretationSettings();
		PingAlignment.CENTER_WHEN_NEEDED.align(settings, settings.getPingRange(), data.getPingMapping().otherToClosestLsss(pingIndex));
	}

	/** Tells when the pings of LSSS's echogram change. */
	public ChangeManager getPingRange() {
		return data.getDataConf().getLSSS().getInterpretationSettings().getPingRangeChangeManager();
	}

	/**
	 * The number of samples in each whole dB of Sv, from {@link HistogramOverlay#MIN_DB}, of the PROMUS pings of LSSS's
	 * echogram.
	 */
	public int[] onRangeChanged() {
		int[] counts = new int[-HistogramOverlay.MIN_DB];
		DataFileSet files = data.getDataFileSet();
		PingRange range = data.getPingMapping().lsssToClosestOther(data.getDataConf().getLSSS().getInterpretationSettings().getPingRange());
		for (PingIndex index = range.begin(); index != null && index.compareTo(range.end()) < 0; index = files.nextOrNull(index)) {
			files.getPing(index).getNonNullPowerDatas().forEach(power -> {
				for (float logSv : power.getLogSv()) {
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
