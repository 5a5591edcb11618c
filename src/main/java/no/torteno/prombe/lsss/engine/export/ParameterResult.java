/*
 * Output of one computation: whole-school values, one range per ping keyed by ping index, and a
 * flag that compute sets and that fromXml clears when stored data lacked elements.
 */
package no.torteno.prombe.lsss.engine.export;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.PingIndex;

public final class ParameterResult {
    public boolean complete;
    public final DetailedValues parameterValues = new DetailedValues();
    public final Map<PingIndex, RangeValues> pingValues = new HashMap<>();

    public ParameterResult() {
    }
}
