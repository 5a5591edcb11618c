package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.sonar.configuration.beam.BeamAngles;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.export.ParameterResult;

public interface PingAccumulator {
    void accumulatePing(BeamAngles beamAngles, Ping ping, BeamMaskSet masks, double pingWidth);

    void finish(ParameterResult result);
}
