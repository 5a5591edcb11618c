/*
 * Identifies one cube-bin and sorts by ping, then beam, then bin, so for example (2, 0, 9) comes
 * before (2, 1, 0).
 */
package no.torteno.promus.lsss.engine.database.schoolstats;

/**
 * Index of a cube-bin, ordered by ping, then beam, then bin.
 */
record BinIndex(int ping, int beam, int bin) implements Comparable<BinIndex> {

    @Override
    public String toString() {
        return "(" + ping + ", " + beam + ", " + bin + ")";
    }

    @Override
    public int compareTo(BinIndex o) {
        // Integer.compare avoids overflow from subtracting.
        int d = Integer.compare(ping, o.ping);
        if (d != 0) {
            return d;
        }
        d = Integer.compare(beam, o.beam);
        if (d != 0) {
            return d;
        }
        return Integer.compare(bin, o.bin);
    }
}
