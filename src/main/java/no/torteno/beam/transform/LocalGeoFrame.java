package no.torteno.beam.transform;

import java.awt.geom.Point2D;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.tools.geo.Earth;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Locally flat projection around a transducer position.
 *
 */
public final class LocalGeoFrame {

    /**
     * Polar grid of the anchor ping; cell lookups go through it after toLocal.
     */
    private final PolarGrid projection;
    private final GeoPoint origin;
    private final GeoPoint metersPerDegree;

    /**
     * Creates a projection anchored at the transducer position.
     *
     * @param transducer transducer geometry and pose
     * @param anchor center ping for the local frame
     */
    public LocalGeoFrame(ProfosTransducerParameters transducer, Ping anchor) {
        this(transducer, anchor, null);
    }

    /**
     * Creates a projection reusing an existing scale when available.
     *
     * @param transducer transducer geometry and pose
     * @param anchor center ping for the local frame
     * @param previous previous frame, or {@code null} to calculate a new scale
     */
    public LocalGeoFrame(ProfosTransducerParameters transducer, Ping anchor, @Nullable LocalGeoFrame previous) {
        projection = new PolarGrid(anchor);
        // Reusing the previous frame's scale keeps consecutive frames consistent. A new scale is
        // computed at the ship position, not at the transducer.
        metersPerDegree = previous == null
                ? Earth.getMetersPerGeoDegree(anchor.getPosition().getPosition())
                : previous.metersPerDegree;
        Point2D transducerOffset = new Point2D.Double(
                transducer.alongOffset.getFloatValue(),
                transducer.athwartOffset.getFloatValue());
        // Rotates the along/athwart offset by the heading into east/north meters. For example,
        // heading 90°, along 2 m and athwart 1 m give easting 2 and northing -1.
        double heading = Math.toRadians(anchor.getPosition().getHeading());
        double sin = Math.sin(heading);
        double cos = Math.cos(heading);
        double easting = sin * transducerOffset.getX() + cos * transducerOffset.getY();
        double northing = cos * transducerOffset.getX() - sin * transducerOffset.getY();
        GeoPoint shipPoint = anchor.getPosition().getPosition();
        // The origin is the ship position moved by the transducer offset, converted from meters to
        // degrees.
        origin = new GeoPoint(
                shipPoint.getLongitude() + easting / metersPerDegree.getLongitude(),
                shipPoint.getLatitude() + northing / metersPerDegree.getLatitude());
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public GeoPoint getMetersPerDegree() {
        return metersPerDegree;
    }

    /**
     * Meters along x (longitude) and y (latitude) from the origin, at one fixed scale. It is the
     * inverse of toGeo.
     */
    public Point2D toLocal(GeoPoint point) {
        double x = (point.getX() - origin.getX()) * metersPerDegree.getX();
        double y = (point.getY() - origin.getY()) * metersPerDegree.getY();
        return new Point2D.Double(x, y);
    }

    public GeoPoint toGeo(Point2D local) {
        double longitude = origin.getX() + local.getX() / metersPerDegree.getX();
        double latitude = origin.getY() + local.getY() / metersPerDegree.getY();
        return new GeoPoint(longitude, latitude);
    }

    /**
     * Null when the point falls beyond the last range bin or outside the sectors of the anchor
     * ping.
     */
    public @Nullable Cell cellOf(GeoPoint point) {
        return projection.toCell(toLocal(point));
    }

    public GeoPoint cellToGeo(Cell cell) {
        return toGeo(projection.cellCenter(cell));
    }
}
