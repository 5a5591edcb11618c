/*
 * Top-level group with one surface column in square meters, filled by a SurfaceAccumulator.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.accessors.FloatCodec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.plot.ExportTransform;

public final class SurfaceGroup extends ColumnGroup {
    private static final ValueColumn SURFACE = new ValueColumn(
            new Name("surface"),
            Unit.METER_2,
            new FloatCodec<>(
                    v -> v.surface,
                    (v, surface) -> v.surface = surface,
                    ExportTransform.round(100.0)
            )
    );

    public SurfaceGroup() {
        // Top level, so surface is written directly under allPings.
        super(TOP_LEVEL);
    }

    @Override
    public List<ValueColumn> getColumns() {
        return List.of(SURFACE);
    }

    @Override
    public PingAccumulator createAccumulator(EngineContext context, School school) {
        return new SurfaceAccumulator();
    }
}
