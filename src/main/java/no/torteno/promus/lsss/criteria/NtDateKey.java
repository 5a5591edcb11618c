/*
 * Wraps a ping's NT date so that keys compare by ascending value of that long.
 */
package no.torteno.promus.lsss.criteria;

import no.torteno.korona.data.ping.PingIndex;

public record NtDateKey(long ntDate) implements Comparable<NtDateKey> {

    public NtDateKey(PingIndex index) {
        this(index.getNTDate());
    }

    public int compare(NtDateKey o) {
        return Long.compare(ntDate, o.ntDate);
    }

    @Override
    public int compareTo(NtDateKey o) {
        return compare(o);
    }
}
