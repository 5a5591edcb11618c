package no.torteno.lsss.util.phantom.echogram;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.phantom.PhantomDataAdministrator;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

import org.jspecify.annotations.Nullable;

/**
 * What a phantom echogram shows: the phantom pings at the times of the pings that the echogram of LSSS shows
 * (the plugin's time plus its offset is the echosounder time), one channel of them, over the view's width.
 */
public final class PhantomEchogramSettings {

	public final IntParameter channel = new IntParameter(new Name("PhantomChannel", "Channel"), 1, Unit.NONE);

	private final LSSS lsss;
	private final PhantomDataAdministrator administrator;
	private final long ntDateOffset;
	private final ChangeManager changes = new ChangeManager();
	private volatile int width = 1;
	private volatile @Nullable EchogramPingSettings cached;
	private volatile @Nullable Object cachedFor;

	/**
	 * @param ntDateOffset the echosounder time minus the plugin's time [100 ns]
	 */
	public PhantomEchogramSettings(LSSS lsss, PhantomDataAdministrator administrator, long ntDateOffset) {
		this.lsss = lsss;
		this.administrator = administrator;
		this.ntDateOffset = ntDateOffset;
		channel.subscribe(changes);
		administrator.getChangedManager().addListener(changes);
		lsss.getInterpretationSettings().getPingRangeChangeManager().addListener(changes);
	}

	/** The echosounder time minus the plugin's time [100 ns]. */
	public long getNTDateOffset() {
		return ntDateOffset;
	}

	public DataFileSet getDataFileSet() {
		return administrator.getDataFileSet();
	}

	/** Tells when the pings or the channel shown change. */
	public ChangeManager getChangeManager() {
		return changes;
	}

	void setWidth(int width) {
		this.width = Math.max(1, width);
	}

	public int getChannelCount() {
		DataFileSet data = getDataFileSet();
		return data.isEmpty() ? 0 : data.getTransducerCount();
	}

	public String getChannelDescription() {
		int count = getChannelCount();
		return count == 0 ? "No phantom data" : "Phantom channel " + channel.getIntValue() + " of " + count;
	}

	/** Where the phantom pings are drawn: at most one per pixel column. */
	public EchogramPingSettings getEchogramPingSettings() {
		DataFileSet data = getDataFileSet();
		PingRange shown = lsss.getInterpretationSettings().getPingRange();
		int w = width;
		Object key = List.of(data, shown, w);
		EchogramPingSettings settings = cached;
		if (settings != null && key.equals(cachedFor))
			return settings;
		List<PingIndex> pings = new ArrayList<>();
		if (!data.isEmpty() && !shown.isEmpty()) {
			long begin = shown.begin().getNTDate() - ntDateOffset;
			long end = shown.end().getNTDate() - ntDateOffset;
			for (PingIndex p : data.getPingIndices()) {
				if (p.getNTDate() >= begin && p.getNTDate() < end)
					pings.add(p);
			}
		}
		List<PingIndex> sampled = new ArrayList<>();
		for (int i = 0; i < Math.min(w, pings.size()); i++)
			sampled.add(pings.get((int) ((long) i * pings.size() / Math.min(w, pings.size()))));
		settings = new EchogramPingSettings(PingRange.spanning(pings), sampled, w);
		cached = settings;
		cachedFor = key;
		return settings;
	}

	/** The phantom ping drawn at {@code x}; null where there is none. */
	public @Nullable Ping xToAvailablePing(double x) {
		PingIndex index = getEchogramPingSettings().xToClosestPingIndex((float) x);
		return index == null ? null : getDataFileSet().getPing(index);
	}
}
