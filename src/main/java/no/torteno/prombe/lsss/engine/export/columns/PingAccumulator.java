/*
 * Contract for whole-school accumulators: ParameterExporter.compute calls accumulatePing once per
 * ping that has a steering item, then calls finish once to write into the result.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.export.ParameterResult;

public interface PingAccumulator {
    void accumulatePing(SteeringPingItem beamAngles, Ping ping, BeamMaskSet masks, double pingWidth);

    void finish(ParameterResult result);
}
