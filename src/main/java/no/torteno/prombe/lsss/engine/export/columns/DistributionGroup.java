/*
 * Group named distribution with one column, svVolAvg, which exports meanSv through the identity
 * transform; the value comes from a DistributionAccumulator created per compute.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.accessors.FloatCodec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.plot.ExportTransform;

public final class DistributionGroup extends ColumnGroup {
    private static final ValueColumn SV_VOL_AVG = new ValueColumn(
            new Name("svVolAvg"),
            Unit.NONE,
            new FloatCodec<>(
                    v -> v.meanSv,
                    (v, param) -> v.meanSv = param,
                    ExportTransform.identity()
            )
    );

    public DistributionGroup() {
        super(new Name("distribution"));
    }

    @Override
    public List<ValueColumn> getColumns() {
        return List.of(SV_VOL_AVG);
    }

    @Override
    public PingAccumulator createAccumulator(EngineContext context, School school) {
        return new DistributionAccumulator();
    }
}
