/*
 * Top-level group with one depth column, a range codec over depthRange. Its RangeAccumulator
 * derives the range from the per-ping ranges rather than from the pings themselves.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.List;

import no.torteno.korona.util.ExportRounding;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.accessors.FloatRangeCodec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class DepthGroup extends ColumnGroup {
    private static final ValueColumn DEPTH = new ValueColumn(
            new Name("depth"),
            Unit.METER,
            new FloatRangeCodec<>(
                    values -> values.depthRange,
                    (values, range) -> values.depthRange = range,
                    ExportRounding.depth()
            )
    );

    public DepthGroup() {
        // Top level, so depth is written directly under allPings with no group element.
        super(TOP_LEVEL);
    }

    @Override
    public List<ValueColumn> getColumns() {
        return List.of(DEPTH);
    }

    @Override
    public PingAccumulator createAccumulator(EngineContext context, School school) {
        return new RangeAccumulator();
    }
}
