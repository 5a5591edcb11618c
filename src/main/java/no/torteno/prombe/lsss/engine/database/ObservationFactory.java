/*
 * Builds Observation rows and their ObservationPK keys from stored scatter records, so scatter
 * data can be tied to an observation. createObservationFromObject finds the ping closest in time
 * to a ScatterObject2D and derives its key with toObservationPk. It then passes both to
 * createObservation, which reads the vessel distance and position of that ping.
 */
package no.torteno.prombe.lsss.engine.database;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Creates observations and their keys for stored scatter data.
 *
 */
public final class ObservationFactory {

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private ObservationFactory() {
    }

    /**
     * Takes nation, platform and survey from the compound id, but date and time from the object
     * itself; ScatterGroup.updateObject sets those from the group's first scatter.
     */
    static ObservationPK toObservationPk(ScatterObject2D object) {
        return new ObservationPK(object.getCompId().getNation(),
                object.getCompId().getPlatform(),
                object.getCompId().getSurvey(),
                object.getObservationDate(),
                object.getObservationTime(),
                object.getObservationType());
    }

    /**
     * Differs from toObservationPk only in taking date and time from the scatter's compound id
     * instead of from an object.
     */
    static ObservationPK toScatterObservationPk(Scatter2D scatter) {
        return new ObservationPK(scatter.getCompId().getNation(),
                scatter.getCompId().getPlatform(),
                scatter.getCompId().getSurvey(),
                scatter.getCompId().getObservationDate(),
                scatter.getCompId().getObservationTime(),
                scatter.getObservationType());
    }

    /**
     * Creates an observation with zero box nation.
     *
     * @param pk the compound identifier
     * @param set data containing the ping highlighted
     * @param index the ping found
     * @return a matching observation
     */
    public static Observation createObservation(ObservationPK pk,
            DataFileSet set, PingIndex index) {
        // The last Observation argument is fixed at zero for every observation created here.
        float zeroBoxNation = 0.0F;
        // A ping without a geographical position yields null, and latitude and longitude then both
        // fall back to 0.
        GeoPoint coordinate = index.getGeographicalPosition();
        return new Observation(pk,
                (float) set.getVesselDistanceUncorrectedForWrapAround(index),
                coordinate != null ? (float) coordinate.getLatitude() : 0.0F,
                coordinate != null ? (float) coordinate.getLongitude() : 0.0F,
                zeroBoxNation);
    }

    static Observation createObservationFromObject(
            ScatterObject2D object, DataFileSet dataFileSet) {
        // The object's date and time become milliseconds, then a ping time value. The nearest ping
        // is taken, so an observation is built even when no ping matches the time exactly.
        PingIndex index = dataFileSet.getClosestPingIndex(
                PingMapping.millisToTimeValue(
                        DatabaseTime.toMillis((BaseObservationTimeContainer) object)),
                PingMapping.TIME);
        return createObservation(
                toObservationPk(object), dataFileSet, index);
    }
}
