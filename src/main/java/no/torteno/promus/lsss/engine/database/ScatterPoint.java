package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Intermediate value holder for a scatter point.
 */
record ScatterPoint(
    float value, float centerDepth, float extentZ, float extentX, float extentY,
    float length, float latitude, float longitude
)
{
    /**
     * Convenience constructor.
     *
     * @param position  Position of top/left corner.
     * @param extent    Size of cuboid.
     * @param value     Representative value.
     * @param reference Location of LSSS origin.
     * @return A Scatter point object.
     */
    static ScatterPoint fromVectors(
        final Vec3 position,
        final Vec3 extent,
        final float value,
        final GeoPoint reference )
    {
        final GeoPoint location = Earth.getApproximateGeoPoint(
            reference, position.toPoint() );

        // Center depth is the top z plus half the vertical extent: z 10 and extent 4 give 12.
        // Length is the distance of the corner from the origin.
        return new ScatterPoint( value,
            position.z() + extent.z() * 0.5f,
            extent.z(), extent.x(), extent.y(),
            position.length(),
            (float) location.getLatitude(),
            (float) location.getLongitude()
        );
    }
}
