package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.HashMap;
import java.util.Map;

/**
 * A cell of the grid in one ping: its number of samples and its area [m²] within the interpretation limits, and
 * the samples added to it: their number, the sum of their frequencies, their sV in all and by acoustic category
 * (0: outside the schools).
 */
public final class CellWeight {

    public final int sampleCount;
    public final double area;
    public int count;
    public double frequency;
    double total;
    public final Map<Integer, Double> values = new HashMap<>();

    CellWeight(int sampleCount, double area) {
        this.sampleCount = sampleCount;
        this.area = area;
    }

    /** @return the part of the sV of the samples that the schools give to acoustic categories [%] */
    public double assignedPercent() {
        if (total == 0) {
            return 0;
        }
        return 100 * (total - values.getOrDefault(0, 0d)) / total;
    }
}
