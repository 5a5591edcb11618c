/*
 * Concrete column type for whole-school DetailedValues; its package-private constructor limits
 * creation to the column groups in this package.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.prombe.lsss.engine.export.DetailedValues;
import no.torteno.prombe.lsss.engine.export.ParameterColumn;
import no.torteno.prombe.lsss.engine.export.accessors.Codec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class ValueColumn extends ParameterColumn<DetailedValues> {
    ValueColumn(Name name, Unit unit, Codec<DetailedValues> accessor) {
        super(name, unit, accessor);
    }
}
