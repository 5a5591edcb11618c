/*
 * Holds the whole-school values that export computes and serializes; position, center, extent and
 * rotation start as NaN and the depth range as empty until an accumulator fills them.
 */
package no.torteno.prombe.lsss.engine.export;

import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.GeoPoint;

public final class DetailedValues implements ParameterValue {
    public GeoPoint position = new GeoPoint(Double.NaN, Double.NaN);
    public Vec3 center = new Vec3(Float.NaN, Float.NaN, Float.NaN);
    public Vec3 extent = new Vec3(Float.NaN, Float.NaN, Float.NaN);
    public float rotation = Float.NaN;

    public FloatRange depthRange = FloatRange.EMPTY_RANGE;

    public float surface;

    public float volume;

    public float meanSv;

    /**
     * Package-private, so instances are created inside this package, for example by
     * ParameterResult.
     */
    DetailedValues() {
    }
}
