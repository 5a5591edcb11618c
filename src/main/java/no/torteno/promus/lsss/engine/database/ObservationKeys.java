/*
 * Builds observation primary keys from 3D scatter rows, and creates observation rows whose haul
 * position and coordinates come from a ping in a data file set. The scatter-object path finds the
 * ping closest in time to the object, then reuses the same creation step that outside callers use.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.privenix.lsss.api.util.GeoPoint;

/** Shared helpers that build observation keys and observations. */
public final class ObservationKeys {

    private ObservationKeys() {
    }

    /**
     * Takes the date and time from the object's own fields, not from its composite key.
     */
    static ObservationPK toObservationPK(ScatterObject3D object) {
        return new ObservationPK(
                object.getCompId().getNation(),
                object.getCompId().getPlatform(),
                object.getCompId().getSurvey(),
                object.getObservationDate(),
                object.getObservationTime(),
                object.getObservationType());
    }

    /** Builds an {@link ObservationPK} from a {@link Scatter3D} row, mirroring the
     * {@link #toObservationPK(ScatterObject3D)} variant. */
    static ObservationPK toObservationPK(Scatter3D scatter) {
        // Here the date and time come from the composite key, while the type still comes from the
        // row itself.
        return new ObservationPK(
                scatter.getCompId().getNation(),
                scatter.getCompId().getPlatform(),
                scatter.getCompId().getSurvey(),
                scatter.getCompId().getObservationDate(),
                scatter.getCompId().getObservationTime(),
                scatter.getObservationType());
    }

    public static Observation createObservation(ObservationPK observationPK, DataFileSet dataFile, PingIndex pingIndex) {
        // Depth is never set and stays zero. Latitude and longitude stay zero when the ping has no
        // geographic position.
        float startLatitude = 0;
        float startLongitude = 0;
        float startDepth = 0;
        float startDelayedHaulPos = 0;
        // The haul position is the vessel distance at this ping, narrowed to float and not
        // corrected for wrap-around.
        startDelayedHaulPos += (float) dataFile.getVesselDistanceUncorrectedForWrapAround(pingIndex);
        GeoPoint point = pingIndex.getGeographicalPosition();
        if (point != null) {
            startLatitude = (float) point.getLatitude();
            startLongitude = (float) point.getLongitude();
        }
        return new Observation(observationPK, startDelayedHaulPos, startLatitude, startLongitude, startDepth);
    }

    static Observation createObservationAt(ScatterObject3D object, DataFileSet dataFile) {
        // Turns the object's stored date and time into milliseconds and then into a time value, so
        // the chosen ping is the nearest in time, not an exact match.
        PingIndex pingIndex = dataFile.getClosestPingIndex(PingMapping.millisToTimeValue(DatabaseTime.toMillis(object)), PingMapping.TIME);
        return createObservation(toObservationPK(object), dataFile, pingIndex);
    }
}
