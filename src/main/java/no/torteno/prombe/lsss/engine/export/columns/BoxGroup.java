/*
 * Declares the five box columns (longitude, latitude, center, extent and rotation), each a codec
 * over a DetailedValues field with its own export rounding, and supplies a BoxAccumulator to
 * compute them. The columns are written inside a box element in the order getColumns lists them.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.List;

import no.torteno.korona.util.ExportRounding;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.accessors.DoubleCodec;
import no.torteno.prombe.lsss.engine.export.accessors.FloatCodec;
import no.torteno.prombe.lsss.engine.export.accessors.Vec3Codec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class BoxGroup extends ColumnGroup {
    /**
     * Longitude column. Its setter changes the position object already held instead of replacing
     * it.
     */
    private static final ValueColumn COLUMNS = new ValueColumn(
            new Name("longitude"),
            Unit.DEGREES,
            new DoubleCodec<>(
                    v -> v.position.getLongitude(),
                    (v, lon) -> v.position.setLongitude(lon),
                    ExportRounding.geoPos()
            )
    );
    private static final ValueColumn LATITUDE = new ValueColumn(
            new Name("latitude"),
            Unit.DEGREES,
            new DoubleCodec<>(
                    v -> v.position.getLatitude(),
                    (v, lat) -> v.position.setLatitude(lat),
                    ExportRounding.geoPos()
            )
    );
    /**
     * Center and extent are replaced as whole vectors and use the depth rounding setting.
     */
    private static final ValueColumn CENTER = new ValueColumn(
            new Name("center"),
            Unit.METER,
            new Vec3Codec<>(
                    v -> v.center,
                    (v, center) -> v.center = center,
                    ExportRounding.depth()
            )
    );
    private static final ValueColumn EXTENT = new ValueColumn(
            new Name("extent"),
            Unit.METER,
            new Vec3Codec<>(
                    v -> v.extent,
                    (v, extent) -> v.extent = extent,
                    ExportRounding.depth()
            )
    );
    /**
     * Rotation is held in degrees, as BoxAccumulator stores it.
     */
    private static final ValueColumn ROTATION = new ValueColumn(
            new Name("rotation"),
            Unit.DEGREES,
            new FloatCodec<>(
                    v -> v.rotation,
                    (v, rotation) -> v.rotation = rotation,
                    ExportRounding.degrees()
            )
    );

    public BoxGroup() {
        super(new Name("box"));
    }

    @Override
    public List<ValueColumn> getColumns() {
        // This order is the XML element order inside box.
        return List.of(COLUMNS, LATITUDE, CENTER, EXTENT, ROTATION);
    }

    @Override
    public PingAccumulator createAccumulator(EngineContext context, School school) {
        // A new accumulator is built per compute call from the context and the school.
        return new BoxAccumulator(context, school);
    }
}
