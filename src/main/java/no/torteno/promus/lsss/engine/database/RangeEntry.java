package no.torteno.promus.lsss.engine.database;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.range.Range;

/**
 * The scatter stored in the database within a time range: its series of Scatter3D rows, each with its scatter object.
 */
public final class RangeEntry {

    private final Range<Long> range;
    private final List<ScatterSeries> series;

    RangeEntry(Range<Long> range, List<ScatterSeries> series) {
        this.range = range;
        this.series = series;
    }

    /** The time range [ms since 1970]. */
    public Range<Long> getRange() {
        return range;
    }

    /** True if nothing is stored within the range. */
    public boolean isEmpty() {
        return series.isEmpty();
    }

    List<ScatterSeries> getSeries() {
        return series;
    }

    /** The stored Scatter3D rows of the range by their scatter type, in time order. */
    public Map<ScatterType, NavigableSet<Scatter3D>> getScatterByType() {
        // Every type gets a set, even an empty one, so callers can look up any type without
        // getting null.
        Map<ScatterType, NavigableSet<Scatter3D>> byType = new EnumMap<>(ScatterType.class);
        for (ScatterType type : ScatterType.values()) {
            // Two rows with the same time and scatter type compare equal under BY_TIME, so only
            // the first of them is kept.
            byType.put(type, new TreeSet<>(DataStore.BY_TIME));
        }
        for (ScatterSeries s : series) {
            for (Scatter3D scatter : s.getScatterSet()) {
                for (ScatterType type : ScatterType.values()) {
                    // A row whose code matches no ScatterType goes into no set.
                    if (type.getCode() == scatter.getCompId().getScatterType3D()) {
                        byType.get(type).add(scatter);
                    }
                }
            }
        }
        return byType;
    }
}
