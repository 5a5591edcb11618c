package no.torteno.promus.lsss.criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.ExtrapolatedPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.WorkFileException;
import no.torteno.promus.display.PingBeamMask;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Provides access to the {@link PingBeamMask}s of a school, keyed by {@link NtDateKey}.
 */
public final class SchoolMask {

    private DataFileSet dataFileSet;

    /**
     * Keys are kept sorted, so toElement and getMasks return masks in key order.
     */
    private final NavigableMap<NtDateKey, PingBeamMask> masks = new TreeMap<>();

    public static final String ELEMENT_NAME = "schoolMask";

    public SchoolMask(DataFileSet dataFileSet) {
        this.dataFileSet = dataFileSet;
    }

    public SchoolMask(DataFileSet dataFileSet, Element element) {
        this.dataFileSet = dataFileSet;
        readXml(element);
    }

    public Element toElement() {
        Element element = DocumentHelper.createElement(ELEMENT_NAME);
        for (Map.Entry<NtDateKey, PingBeamMask> entry : masks.entrySet()) {
            element.add(entry.getValue().toXml());
        }
        return element;
    }

    /** Reads all the ping masks below the school mask child of the element */
    private void readXml(Element element) {
        Element schoolMaskElement = element.element(ELEMENT_NAME);
        // The element must have a schoolMask child; dom4j returns null otherwise.
        for (Element maskElement : schoolMaskElement.elements("pingMask")) {
            String ntDateString = maskElement.attributeValue("pingNtDate");
            if (ntDateString != null) {
                // A non-numeric pingNtDate throws NumberFormatException. A duplicate date replaces
                // the earlier mask.
                long ntDate = Long.parseLong(ntDateString);
                masks.put(new NtDateKey(ntDate), new PingBeamMask(ntDate, maskElement));
            } else {
                // One mask without a date aborts the whole read. Masks read before it stay in the
                // map.
                throw new WorkFileException("Missing attribute pingNtDate");
            }
        }
    }

    public DataFileSet getDataFileSet() {
        return dataFileSet;
    }

    public void setDataFileSet(DataFileSet dataFileSet) {
        this.dataFileSet = dataFileSet;
    }

    /** Returns the range of pings covered by the mask. */
    public PingRange getPingRange() {
        var firstEntry = masks.firstEntry();
        var lastEntry = masks.lastEntry();
        if (firstEntry == null || lastEntry == null) {
            return PingRange.EMPTY_RANGE;
        }
        PingIndex first = findPingIndex(firstEntry.getValue().getNtDate());
        PingIndex last = findPingIndex(lastEntry.getValue().getNtDate());
        // The end of PingRange is not included
        return PingRange.of(first, dataFileSet.nextOrSame(last));
    }

    /** Returns true if there are no masks */
    public boolean isEmpty() {
        return masks.isEmpty();
    }

    /** Returns the masks in a new list, sorted by NT date. */
    public List<PingBeamMask> getMasks() {
        // Changes to the returned list do not affect this mask.
        return new ArrayList<>(masks.values());
    }

    /**
     * Sets the {@link PingBeamMask}s. Use of a map ensures that the sets' NT dates are unique.
     */
    public void setMasks(List<PingBeamMask> maskList) {
        // The new map is built before clearing, so the current masks stay in place if building
        // fails. For duplicate dates, the later list entry wins.
        NavigableMap<NtDateKey, PingBeamMask> sortedMasks = new TreeMap<>();
        for (PingBeamMask mask : maskList) {
            sortedMasks.put(new NtDateKey(mask.getNtDate()), mask);
        }
        masks.clear();
        masks.putAll(sortedMasks);
    }

    public void putMask(NtDateKey key, PingBeamMask mask) {
        masks.put(key, mask);
    }

    public @Nullable PingBeamMask getMask(NtDateKey key) {
        return masks.get(key);
    }

    public @Nullable PingBeamMask getOrLoadMask(NtDateKey key) {
        PingBeamMask mask = masks.get(key);
        if (mask == null) {
            // Prepare the mask for the ping
            Ping loadedPing = loadPing(key);
            if (loadedPing != null) {
                // Nothing is cached for gaps, so a later call for the same key tries to load the
                // ping again.
                mask = new PingBeamMask(loadedPing);
                masks.put(key, mask);
            }
        }
        return mask;
    }

    /** Removes and returns the mask, if any, for the key */
    public @Nullable PingBeamMask removeMask(NtDateKey key) {
        return masks.remove(key);
    }

    public void refreshAll() {
        masks.values().forEach(PingBeamMask::fillAll);
    }

    /** Removes masks for which {@link PingBeamMask#isEmpty()} returns true */
    public void removeExpired() {
        masks.values().removeIf(PingBeamMask::isEmpty);
    }

    /** Returns the closest ping if the NT date does not map to an extrapolated ping index. */
    public @Nullable Ping getPingAtNtDate(long ntDate) {
        PingIndex pingIndex = findPingIndex(ntDate);
        // The closest ping index may be an extrapolated one for a gap.
        if (pingIndex instanceof ExtrapolatedPingIndex) {
            // Gaps: Do not mask a ping that is not there
            return null;
        }
        return getPing(pingIndex);
    }

    /** Loads the ping at the key's NT date, or null if there is no ping there */
    private @Nullable Ping loadPing(NtDateKey ntDateKey) {
        return getPingAtNtDate(ntDateKey.ntDate());
    }

    public Ping getPing(PingIndex pingIndex) {
        return dataFileSet.getPing(pingIndex);
    }

    public PingIndex findPingIndex(long ntDate) {
        return dataFileSet.getClosestPingIndex(PingMapping.ntDateToTimeValue(ntDate), PingMapping.TIME);
    }

    /** Merges the masks of the other school mask into this one */
    public void mergeFrom(SchoolMask other) {
        other.masks.forEach(this::mergeMask);
    }

    private void mergeMask(NtDateKey key, PingBeamMask otherMask) {
        PingBeamMask existingMask = masks.get(key);
        // Dates present only in the other mask are added as copy(). Dates present in both are
        // merged into the existing mask.
        if (existingMask == null) {
            masks.put(key, otherMask.copy());
        } else {
            existingMask.mergeFrom(otherMask);
        }
    }
}
