/*
 * Computes a ping-width-weighted mean Sv over the masked region. Each ping adds its masked Sv-area
 * integral times ping width to a sum, and its masked area times ping width to a weight; finish
 * divides the sum by the weight.
 */
package no.torteno.prombe.lsss.engine.export.columns;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;
import no.torteno.prombe.lsss.engine.export.ParameterResult;

import org.jspecify.annotations.Nullable;

final class DistributionAccumulator implements PingAccumulator {
    private double weightedSum;
    private double weight;

    @Override
    public void accumulatePing(SteeringPingItem beamAngles, Ping ping, BeamMaskSet masks, double pingWidth) {
        double sv = computeSv(beamAngles, ping, masks);
        // Example: a ping with sum 0.3, masked area 100 and width 0.5 adds 0.15 and 50; if it is
        // the only ping, the mean is 0.003.
        weightedSum += sv * pingWidth;
        weight += SchoolHelper.maskedArea(beamAngles, ping, masks) * pingWidth;
    }

    @Override
    public void finish(ParameterResult result) {
        // With no pings, or zero masked area, the weight is 0 and the division gives NaN or
        // infinity.
        result.parameterValues.meanSv = (float) (weightedSum / weight);
    }

    private static double computeSv(SteeringPingItem beamAngles, Ping ping, BeamMaskSet masks) {
        double sum = 0;
        @Nullable BeamMask[] beamMasks = masks.getMasks();
        for (int i = 0; i < beamMasks.length; ++i) {
            BeamMask mask = beamMasks[i];
            if (mask == null || mask.isEmpty()) {
                continue;
            }

            ChannelData channelData = ping.getChannelData(i + 1);
            if (channelData == null) {
                continue;
            }

            // Beam width of channel i + 1 in radians; each sample adds the area of an annular
            // sector.
            double beamAngleWidth = Math.toRadians(beamAngles.beamWidthOf(i + 1));
            float[] sv = channelData.getPowerData().getSv();
            // Indexes are flat start and end pairs with the end exclusive; the pair 10, 13 sums
            // samples 10, 11 and 12.
            int[] maskIntervals = mask.getCompactBeamMask().getIndexes();
            int j = 0;
            while (j < maskIntervals.length) {
                int start = maskIntervals[j++];
                int end = maskIntervals[j++];
                for (int sample = start; sample < end; ++sample) {
                    float rangeLow = channelData.getSampleRange(sample);
                    float rangeHigh = channelData.getSampleRange(sample + 1);
                    // The sector area between ranges r1 and r2 at angle w is (r2² − r1²)·w/2.
                    // Ranges 10 to 11 at 0.1 rad give 1.05 times the sample's Sv.
                    sum += (rangeHigh * rangeHigh - rangeLow * rangeLow) * beamAngleWidth / 2.0 * sv[sample];
                }
            }
        }
        return sum;
    }
}
