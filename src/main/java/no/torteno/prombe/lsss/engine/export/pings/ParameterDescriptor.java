/*
 * Binds a name, a unit and a RangeValues codec into one column for per-ping calculators such as
 * DepthParameter; it adds nothing to ParameterColumn.
 */
package no.torteno.prombe.lsss.engine.export.pings;

import no.torteno.prombe.lsss.engine.export.ParameterColumn;
import no.torteno.prombe.lsss.engine.export.RangeValues;
import no.torteno.prombe.lsss.engine.export.accessors.Codec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/**
 * A named column in a parameter file content.
 *
 */
public final class ParameterDescriptor extends ParameterColumn<RangeValues> {

    /**
     * Package-private, so only calculators in this package create these columns.
     */
    ParameterDescriptor(Name key, Unit unit, Codec<RangeValues> codec) {
        super(key, unit, codec);
    }
}
