/*
 * Collects the Scatter2D rows belonging to one ScatterObject2D, kept sorted. updateObject then
 * recomputes the object's start date, start time and duration from the first and last rows.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;

/**
 * Maintains a group of
 * {@link no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D}
 * objects.
 * <p>
 * {@link #updateObject()} updates the
 * {@link no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D}
 * from them.
 *
 */
public final class ScatterGroup {

    final ScatterObject2D object;
    /**
     * Sorted by RangeDatabase.SCATTER_ORDER, so first and last are the group's ends; entries equal
     * under that order are kept only once.
     */
    final NavigableSet<Scatter2D> scatters = new TreeSet<>(RangeDatabase.SCATTER_ORDER);

    ScatterGroup(ScatterObject2D key) {
        this.object = key;
    }

    /**
     * Returns the parent object for the scatter data.
     *
     * @return the parent object
     */
    public ScatterObject2D getObject() {
        return object;
    }

    public NavigableSet<Scatter2D> getScatters() {
        return scatters;
    }

    /**
     * Needs at least one scatter, since first() on an empty TreeSet throws NoSuchElementException.
     */
    final void updateObject() {
        Scatter2DPK na = scatters.first().getCompId();
        Scatter2DPK la = scatters.last().getCompId();
        long start = DatabaseTime.toMillis(na);
        long finish = DatabaseTime.toMillis(la);
        // Elapsed milliseconds divided by 10. For example, first at 0 ms and last at 250 ms gives
        // 25, to which the last scatter's duration is added.
        long pings = (finish - start) / 10;

        object.setDuration((int) pings + scatters.last().getDuration());
        object.setObservationDate(na.getObservationDate());
        object.setObservationTime(na.getObservationTime());
    }
}
