/*
 * Track position with a lazily computed ground speed, and with the heading stored in the weight
 * field.
 */
package no.torteno.profos.data;

import no.torteno.beam.transform.BeamCalculations;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class TrackPoint {

    private final GeoPoint position;
    private double cachedValue;
    private double weight;

    public TrackPoint(@Nullable GeoPoint position, double cachedValue, double weight) {
        // A null position becomes a default GeoPoint, so getPosition never returns null.
        this.position = position != null ? position : new GeoPoint();
        this.cachedValue = cachedValue;
        this.weight = weight;
    }

    public TrackPoint(double longitude, double latitude, double heading) {
        // Speed starts as NaN, so the first speed request computes it.
        this(new GeoPoint(longitude, latitude), Double.NaN, heading);
    }

    @Override
    public String toString() {
        // Prints Y, X, cached speed and heading in that order.
        return position.getY() + ", " + position.getX() + ", " + cachedValue + ", " + weight;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public double getSpeedOverGround(SonarFile file, PingNavigator pings) {
        // NaN and 0 both count as not yet computed, so a true zero speed is computed again on
        // every call.
        if (Double.isNaN(cachedValue) || cachedValue == 0) {
            cachedValue = BeamCalculations.groundSpeed(file, pings);
        }
        return cachedValue;
    }

    public double getHeading() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
