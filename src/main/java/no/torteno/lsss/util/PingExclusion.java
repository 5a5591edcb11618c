package no.torteno.lsss.util;

import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.RegionManager;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.packages.LsssPackage;
import no.torteno.lsss.framework.packages.TaskLsssAction;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The pings of a plugin's data that the user excluded from interpretation; saved in the work files, as the
 * time ranges of the pings.
 */
public final class PingExclusion {

	private static final String ELEMENT = "exclusions";

	private final DataManager dataManager;
	private final RangeSet<PingIndex> excluded = new ArrayRangeSet<>();
	private final ChangeManager changes = new ChangeManager();
	private boolean skipNotify;

	public PingExclusion(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/** The exclusions of the plugin's pings that the converter maps LSSS's pings to. */
	public PingExclusion(PingIndexConverter converter) {
		this(converter.getDataManager());
	}

	/**
	 * Adds actions that exclude or include the plugin's pings under the pings that the echogram shows.
	 */
	public void setup(LSSS lsss, PingIndexConverter converter) {
		LsssPackage actions = new LsssPackage("exclusion", "Ping exclusion");
		actions.addAction(new TaskLsssAction("excludeShownPings", "Exclude the pings shown",
				argument -> excludeRange(converter.lsssToClosestOther(lsss.getInterpretationSettings().getPingRange()))));
		actions.addAction(new TaskLsssAction("includeShownPings", "Include the pings shown",
				argument -> includeRange(converter.lsssToClosestOther(lsss.getInterpretationSettings().getPingRange()))));
		lsss.getPackageManager().addPackage(actions);
	}

	/** The excluded pings, as ranges. */
	public synchronized RangeSet<PingIndex> getExclusionRanges() {
		RangeSet<PingIndex> copy = new ArrayRangeSet<>();
		excluded.forEach(copy::add);
		return copy;
	}

	public synchronized boolean isExcluded(PingIndex ping) {
		return excluded.contains(ping);
	}

	public void excludeRange(Range<PingIndex> range) {
		synchronized (this) {
			excluded.add(range);
		}
		notifyChanged();
	}

	public void includeRange(Range<PingIndex> range) {
		synchronized (this) {
			excluded.remove(range.begin(), range.end());
		}
		notifyChanged();
	}

	public void clear() {
		synchronized (this) {
			for (Range<PingIndex> r : getExclusionRanges())
				excluded.remove(r.begin(), r.end());
		}
		notifyChanged();
	}

	public ChangeManager getChangeManager() {
		return changes;
	}

	/** While set, changes are not told; clearing it tells them at once. */
	public void setSkipNotify(boolean skip) {
		synchronized (this) {
			skipNotify = skip;
		}
		if (!skip)
			changes.notifyListeners();
	}

	private void notifyChanged() {
		boolean skip;
		synchronized (this) {
			skip = skipNotify;
		}
		if (!skip)
			changes.notifyListeners();
	}

	/** The exclusions within {@code range}, for the work file of its pings. */
	public synchronized Element toXml(PingRange range) {
		Element element = DocumentHelper.createElement(ELEMENT);
		for (Range<PingIndex> r : excluded) {
			if (!r.intersects(range))
				continue;
			PingIndex begin = r.begin().compareTo(range.begin()) > 0 ? r.begin() : range.begin();
			PingIndex end = r.end().compareTo(range.end()) < 0 ? r.end() : range.end();
			element.add(RegionManager.rangeToXml(PingRange.of(begin, end)));
		}
		return element;
	}

	/** Adds the exclusions of a work file: its exclusions element, or that element itself. */
	public void fromXml(Element workFile) {
		Element element = ELEMENT.equals(workFile.getName()) ? workFile : workFile.element(ELEMENT);
		if (element == null)
			return;
		synchronized (this) {
			for (Element range : element.elements())
				excluded.add(RegionManager.xmlToRange(range, dataManager.getDataFileSet()));
		}
		notifyChanged();
	}
}
