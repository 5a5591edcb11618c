package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Intermediate value-holder for the location in space.
 *
 * @param latitude   Point latitude (degrees).
 * @param longitude  Point longitude (degrees).
 * @param depth      Point depth (negated vertical position).
 * @param value      Summary value.
 */
record ScatterLocation(
    float latitude,
    float longitude,
    float depth,
    float value
)
{
    /**
     * Constructs values from point and amplitude.
     *
     * @param reference  Reference/origo location.
     * @param location   Location relative to the reference.
     * @param value      Summary value.
     * @return Location object.
     */
    static ScatterLocation of(
        final @Nullable GeoPoint  reference,
        final Vec3     location,
        final float             value )
    {
        // With no reference the latitude and longitude stay 0; only depth and value carry data
        // then.
        final GeoPoint absolute = reference != null ?
            Earth.getApproximateGeoPoint(
                reference, location.toPoint() ) : null;
        // Depth is the negated z, so a z of -5 gives a depth of 5.
        return new ScatterLocation(
            absolute != null ? (float) absolute.getLatitude() : 0,
            absolute != null ? (float) absolute.getLongitude() : 0,
            -location.z(), value );
    }
}
