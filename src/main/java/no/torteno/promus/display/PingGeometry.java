package no.torteno.promus.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;

/**
 * Encapsulates data for the angle and depth ranges covered by a ping acquired by ProMUS.
 *
 * @param startDepth ping start depth
 * @param endDepth ping end depth
 * @param startAngle ping start angle
 * @param endAngle ping end angle
 */
public record PingGeometry(double startDepth, double endDepth, double startAngle, double endAngle) {

    /**
     * Empty ping geometry, all ranges are 0.
     */
    public static final PingGeometry EMPTY = new PingGeometry(0.0, 0.0, 0.0, 0.0);

    /**
     * Create a {@link PingGeometry} instance from a Ping.
     *
     * @param ping the ping to get the geometry from
     * @return the Geometry of the ping; if the ping has no ProMUS configuration, {@link PingGeometry#EMPTY} is returned
     */
    public static PingGeometry fromPing(final Ping ping) {
        BeamGridPingItem configurationItem = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (configurationItem == null) {
            return EMPTY;
        }
        // The Y edges become the depth range and the X edges the angle range. Constructor order is
        // start depth, end depth, start angle, end angle.
        double minEdgeY = configurationItem.minEdgeY();
        double maxEdgeY = configurationItem.maxEdgeY();
        double minEdgeX = configurationItem.minEdgeX();
        double maxEdgeX = configurationItem.maxEdgeX();
        return new PingGeometry(minEdgeY, maxEdgeY, minEdgeX, maxEdgeX);
    }

    /**
     * The minimum depth covered.
     */
    public double getStartDepth() {
        // Same value as the record accessor; the getters exist alongside it.
        return startDepth;
    }

    /**
     * The maximum depth covered.
     */
    public double getEndDepth() {
        return endDepth;
    }

    /**
     * The minimum angle.
     */
    public double getStartAngle() {
        return startAngle;
    }

    /**
     * The maximum angle.
     */
    public double getEndAngle() {
        return endAngle;
    }

}
