/*
 * Ignores individual pings; in finish it unions every per-ping range already in the result into
 * the whole-school depth range.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.export.ParameterResult;
import no.torteno.tools.range.FloatRange;

final class RangeAccumulator implements PingAccumulator {
    @Override
    public void accumulatePing(SteeringPingItem beamAngles, Ping ping, BeamMaskSet masks, double pingWidth) {
        // Needs all pings to be complete
    }

    @Override
    public void finish(ParameterResult result) {
        // Starts from the empty range, so a school with no ping ranges gets an empty depth range;
        // ranges 10..20 and 15..30 combine to 10..30.
        FloatRange range = result.pingValues.values().stream()
                .map(pingValues -> pingValues.range)
                .reduce(FloatRange.EMPTY_RANGE, FloatRange::union);
        result.parameterValues.depthRange = range;
    }
}
