/*
 * Keeps the inputs of one ping so SurfaceAccumulator can use them when the next ping arrives, and
 * computes the masked sample volume once at construction.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;

final class PingSample {
    final SteeringPingItem context;
    final Ping ping;
    final BeamMaskSet beams;
    /**
     * Ping width as passed in by the accumulator.
     */
    final double weight;
    final double meanValue;

    PingSample(SteeringPingItem context, Ping ping, BeamMaskSet beams, double weight) {
        this.context = context;
        this.ping = ping;
        this.beams = beams;
        this.weight = weight;
        meanValue = SchoolHelper.maskedSampleVolume(context, ping, beams);
    }
}
