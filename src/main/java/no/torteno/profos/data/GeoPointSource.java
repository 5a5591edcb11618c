package no.torteno.profos.data;

import java.util.stream.Stream;

import no.privenix.lsss.api.util.GeoPoint;

/**
 * Source of geographic points.
 */
public interface GeoPointSource {

    /**
     * Returns the points as a stream; the interface sets no order.
     */
    Stream<GeoPoint> points();

}
