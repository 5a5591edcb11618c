/*
 * Builds Observation rows and their composite keys from PROMUS 3D scatter records and the loaded
 * data files. The key helpers copy nation, platform, survey, date, time and type into an
 * ObservationPK. createObservationFor turns a scatter object's stored time into the nearest ping
 * and passes that ping to createObservation, which reads the vessel distance and position from it.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.privenix.lsss.api.util.GeoPoint;

public final class ObservationFactory {

    private ObservationFactory() {
    }

    static ObservationPK toObservationPK(ScatterObject3D scatterObject) {
        return new ObservationPK(
                scatterObject.getCompId().getNation(),
                scatterObject.getCompId().getPlatform(),
                scatterObject.getCompId().getSurvey(),
                scatterObject.getObservationDate(),
                scatterObject.getObservationTime(),
                scatterObject.getObservationType()
        );
    }

    /**
     * Unlike the ScatterObject3D overload, this one reads the observation date and time from the
     * composite id rather than from the entity itself.
     */
    static ObservationPK toObservationPK(Scatter3D scatter) {
        return new ObservationPK(
                scatter.getCompId().getNation(),
                scatter.getCompId().getPlatform(),
                scatter.getCompId().getSurvey(),
                scatter.getCompId().getObservationDate(),
                scatter.getCompId().getObservationTime(),
                scatter.getObservationType()
        );
    }

    public static Observation createObservation(ObservationPK pk, DataFileSet dataFileSet, PingIndex closestPingIndex) {
        // Heading is not taken from the ping, so every observation built here gets 0.
        float vesselHeading = 0f;
        // A ping without a position yields latitude and longitude 0 instead of a null dereference.
        GeoPoint geographicalPosition = closestPingIndex.getGeographicalPosition();
        return new Observation(
                pk,
                (float) dataFileSet.getVesselDistanceUncorrectedForWrapAround(closestPingIndex),
                geographicalPosition != null ? (float) geographicalPosition.getLatitude() : 0f,
                geographicalPosition != null ? (float) geographicalPosition.getLongitude() : 0f,
                vesselHeading
        );
    }

    static Observation createObservationFor(ScatterObject3D scatterObject, DataFileSet dataFileSet) {
        // The cast lets DatabaseTime combine the stored date and time fields into milliseconds,
        // which are then converted to the ping time scale to find the nearest ping.
        var millis = DatabaseTime.toMillis((BaseObservationTimeContainer) scatterObject);

        var closestPingIndex = dataFileSet.getClosestPingIndex(
                PingMapping.millisToTimeValue(millis),
                PingMapping.TIME
        );

        return createObservation(
                toObservationPK(scatterObject),
                dataFileSet,
                closestPingIndex
        );
    }

}
