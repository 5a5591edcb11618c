/*
 * Per-ping value holder with a single range, which stays empty until a calculator sets it.
 */
package no.torteno.prombe.lsss.engine.export;

import no.torteno.tools.range.FloatRange;

public final class RangeValues implements ParameterValue {
    public FloatRange range = FloatRange.EMPTY_RANGE;

    RangeValues() {
    }
}
