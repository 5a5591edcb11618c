/*
 * Estimates the school surface by walking pings in order. The first ping of each run of
 * consecutive ping numbers adds its masked area. Each following ping adds the mean of its own and
 * the previous ping's masked sample volume times ping width. The run's last ping adds its volume
 * times its width plus its masked area. A gap in ping numbers, or finish, closes the run.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;
import no.torteno.prombe.lsss.engine.export.ParameterResult;

import org.jspecify.annotations.Nullable;

final class SurfaceAccumulator implements PingAccumulator {
    private @Nullable PingSample previous;
    private double total;

    @Override
    public void accumulatePing(SteeringPingItem beamAngles, Ping ping, BeamMaskSet masks, double pingWidth) {
        // A gap means the previous ping number is more than one below the current one: pings 4
        // then 6 close the run ending at 4, while 4 then 5 continue it.
        if (previous != null && previous.ping.getPingNumber() < ping.getPingIndex().getPingNumber() - 1) {
            // Gap in the pings: close off the previous section
            total += previous.meanValue * previous.weight;
            total += SchoolHelper.maskedArea(previous.context, previous.ping, previous.beams);
            previous = null;
        }

        PingSample sample = new PingSample(beamAngles, ping, masks, pingWidth);
        if (previous == null) {
            total += SchoolHelper.maskedArea(beamAngles, ping, masks);
        } else {
            // Here, we use interpolation
            double averageValue = (sample.meanValue + previous.meanValue) / 2.0;
            total += averageValue * pingWidth;
        }
        previous = sample;
    }

    @Override
    public void finish(ParameterResult result) {
        // Closes the last run; with no pings the total stays 0.
        if (previous != null) {
            total += previous.meanValue * previous.weight;
            total += SchoolHelper.maskedArea(previous.context, previous.ping, previous.beams);
            previous = null;
        }
        result.parameterValues.surface = (float) total;
    }
}
