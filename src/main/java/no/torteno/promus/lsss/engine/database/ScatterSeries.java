package no.torteno.promus.lsss.engine.database;

import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;

/**
 * Sequence of Scatter3D being associated to the same ScatterObject3D.
 */
public final class ScatterSeries
{
    final ScatterObject3D            scatterObject;
    /**
     * Kept in DataStore.BY_TIME order; updateObjectSummary takes first() and last() as the ends of
     * the series.
     */
    final NavigableSet<Scatter3D> scatterSet = new TreeSet<>( DataStore.BY_TIME );

    /**
     * Constructor.
     *
     * @param scatter  Object the scatters belong to.
     */
    ScatterSeries(
        final ScatterObject3D scatter )
    {
        this.scatterObject = scatter;
    }

    /**
     * @return Internal object reference.
     */
    public ScatterObject3D getScatterObject()
    {
        return scatterObject;
    }

    /**
     * @return Internal scatter set.
     */
    public NavigableSet<Scatter3D> getScatterSet()
    {
        return scatterSet;
    }

    /**
     * Updates duration and observation time of scatter object.
     */
    final void updateObjectSummary()
    {
        // TreeSet.first() and last() throw NoSuchElementException on an empty set, so the series
        // needs at least one scatter.
        final Scatter3DPK first = scatterSet.first().getCompId();
        final Scatter3DPK last  = scatterSet.last().getCompId();

        // Duration spans from first to last scatter point.
        final long okMsec = DatabaseTime.toMillis( first );
        final long fakeMsec = DatabaseTime.toMillis( last );

        // The millisecond span is divided by 10, so 2500 ms gives 250.
        final long interval = (fakeMsec - okMsec) / 10L;
        // Adds the last scatter's own duration so the total covers that final point as well.
        scatterObject.setDuration( (int) interval + scatterSet.last().getDuration() );

        // Date and time come from the first element in the set's order.
        scatterObject.setObservationDate( first.getObservationDate() );
        scatterObject.setObservationTime( first.getObservationTime() );
    }
}
