package no.torteno.prombe.lsss.overlay;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.prombe.datagram.SteeringPingItem;

/**
 * View-independent metrics of a ping.
 *
 * @param channelCount  the number of channels of this ping
 * @param sampleCount   the number of samples of this ping
 * @param maxRange      the maximum range of this ping
 * @param halfRange     {@link #maxRange()} divided by two
 * @param scale         horizontal extent relative to {@link #halfRange()}
 */
public record PingMetrics(
        int channelCount,
        int sampleCount,
        float maxRange,
        float halfRange,
        float scale) {

    public static PingMetrics defaultMetrics() {
        return new PingMetrics(0, 0, 0, 0, 1);
    }

    public static PingMetrics computeMetrics(SteeringPingItem angles, Ping ping) {
        final int numChannels = angles.getBeamCount();
        final int numSamples = DataUtils.getMaxIndex(ping);
        final PowerData nonNull = ping.getNonNullPowerData();
        // maxRange is 0 when the ping has no power data.
        final float maxRange = numSamples * ((nonNull != null) ? nonNull.getSampleDistance() : 0.0f);

        final double minRad = Math.toRadians(angles.getStart());
        final double maxRad = Math.toRadians(angles.getEnd());

        // With maxRange 100 and edges at -60° and 60°: cos = 0.5, scale = 50, halfRange = 50, so
        // the stored scale is 1. With edges at ±30°: 86.6 / 50 ≈ 1.73. Only the two edge angles
        // are considered.
        final float scale = (float) (maxRange * Math.max(Math.abs(Math.cos(minRad)), Math.abs(Math.cos(maxRad)))) / 1.0f;
        final float halfRange = maxRange / 2.0f;
        final float normalizedHalfRange = scale / halfRange;
        return new PingMetrics(numChannels, numSamples, maxRange, halfRange, normalizedHalfRange);
    }
}
