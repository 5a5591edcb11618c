/*
 * Column group over whole-school values that also creates the accumulator filling them. The
 * constructor is package-private, so groups are defined only in this package.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.DetailedValues;
import no.torteno.prombe.lsss.engine.export.ParameterGroup;
import no.torteno.tools.parameter.Name;

public abstract class ColumnGroup extends ParameterGroup<DetailedValues> {
    ColumnGroup(Name name) {
        super(name);
    }

    @Override
    public abstract List<ValueColumn> getColumns();

    /**
     * Called once per compute run; the returned accumulator receives each ping that has a steering
     * item, then finish.
     */
    public abstract PingAccumulator createAccumulator(EngineContext context, School school);
}
