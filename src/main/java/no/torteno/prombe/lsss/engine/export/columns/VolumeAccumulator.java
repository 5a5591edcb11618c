/*
 * Sums the masked area of each ping in a school, scaled by that ping's weight. finish writes the
 * sum into the volume field of the result.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;
import no.torteno.prombe.lsss.engine.export.ParameterResult;

/**
 * Sums the weighted masked values of the pings in a school.
 *
 */
final class VolumeAccumulator implements PingAccumulator {

    private double total;

    VolumeAccumulator() {
    }

    @Override
    public void accumulatePing(SteeringPingItem angles, Ping ping,
            BeamMaskSet masks, double weight) {
        double volume = SchoolHelper.maskedArea(angles, ping, masks);
        // The weight scales each ping's share; for example, an area of 2.0 at weight 0.5 adds 1.0
        // to the total.
        total += volume * weight;
    }

    @Override
    public void finish(ParameterResult result) {
        // The double sum is narrowed to float, the type of the volume field.
        result.parameterValues.volume = (float) total;
    }
}
