/*
 * Holds a series' entries keyed and ordered by PingIndex, plus one reference entry given at
 * construction that BottomSurface uses to place its light. Entries are iterated in key order, and
 * put with an existing key replaces that entry.
 */
package no.torteno.prombe.lsss.pingview;

import java.util.Collection;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.PingIndex;

final class PingSeries {

    private final PingEntry entry;
    final NavigableMap<PingIndex, PingEntry> pingEntries = new TreeMap<>();
    private int rangeStart = 0;
    private int rangeEnd = 0;

    PingSeries(PingEntry entry) {
        this.entry = entry;
    }

    final void put(PingIndex pingNumber, PingEntry entry) {
        pingEntries.put(pingNumber, entry);
    }

    private PingEntry get(PingIndex ping) {
        return pingEntries.get(ping);
    }

    Collection<PingEntry> getEntries() {
        // A live view in ascending key order, which BottomSurface relies on to pair consecutive
        // pings.
        return pingEntries.values();
    }

    int size() {
        return pingEntries.size();
    }

    PingEntry getEntry() {
        return entry;
    }

    final int getRangeStart() {
        return rangeStart;
    }

    private void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    final int getRangeEnd() {
        return rangeEnd;
    }

    final void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    long getFirstPingNumber() {
        // Returns 0 for an empty series, the same value a series whose first ping is number 0
        // gives.
        return pingEntries.isEmpty() ? 0 : pingEntries.firstKey().getPingNumber();
    }

    long getLastPingNumber() {
        return pingEntries.isEmpty() ? 0 : pingEntries.lastKey().getPingNumber();
    }
}
