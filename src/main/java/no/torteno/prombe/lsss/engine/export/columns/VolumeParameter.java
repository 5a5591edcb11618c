/*
 * Declares a single top-level export column, volume in cubic metres, and gives each school a new
 * VolumeAccumulator that fills it.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.accessors.FloatCodec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.plot.ExportTransform;

/**
 * Aggregates the masked bin volume associated with a school.
 *
 */
public final class VolumeParameter extends ColumnGroup {

    /**
     * The codec reads and writes the result's volume field. JSON output is rounded through
     * ExportTransform.round(100.0), while XML writes the full float text.
     */
    private static final ValueColumn volume = new ValueColumn(new Name("volume"),
            Unit.METER_3, new FloatCodec<>(r -> r.volume, (r, v) -> r.volume = v,
                    ExportTransform.round(100.0)));

    /**
     * Creates a new parameter.
     */
    public VolumeParameter() {
        super(TOP_LEVEL);
    }

    @Override
    public List<ValueColumn> getColumns() {
        return List.of(volume);
    }

    @Override
    public PingAccumulator createAccumulator(EngineContext context, School school) {
        return new VolumeAccumulator();
    }

}
