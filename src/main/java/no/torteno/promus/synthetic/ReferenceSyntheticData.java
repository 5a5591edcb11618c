/*
 * Supplies the per-ping timestamp and position, each computed only from the ping number, and a
 * sample profile that ignores the ping entirely.
 */
package no.torteno.promus.synthetic;

import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Synthetic dataset whose position drifts linearly from a fixed start
 * point, with the same linearly decreasing log sv profile in every ping.
 */
public final class ReferenceSyntheticData extends SyntheticData {

    private static final long baseNTDate = 128247623296867500L;


    @Override
    protected long getNTDate(final long pingNumber) {
        final long ticksPerSecond = (long) 1000 * 10000; // 10^7 ticks in a second
        final int deltaPingSeconds = 2;
        // Pings are 2 s apart, so ping 3 lies 3 * 2 * 10^7 = 60 000 000 ticks after baseNTDate.
        return baseNTDate + pingNumber * deltaPingSeconds * ticksPerSecond;
    }

    private static final double referenceLongitude = -7.5;
    private static final double referenceLatitude = 69.45;
    protected GeoPoint getGeographicalPosition(final long pingNumber) {
        final double latDelta = 0.0001;
        // Both coordinates grow by 0.0001 degrees per ping, so ping 100 sits at longitude -7.49
        // and latitude 69.46.
        final double lonDelta = 0.0001;
        return new GeoPoint(referenceLongitude + latDelta * pingNumber, referenceLatitude + lonDelta * pingNumber);
    }

    protected void defineSampleValues(final PowerData sv, final PingIndex pi) {
        final float[] samples = new float[100];
        for (int r = 0; r < samples.length; ++r) {
            // Sample r gets -r, running from 0 at index 0 down to -99 at index 99.
            samples[r] = -r;
        }
        sv.setLogSv(samples);
    }
}
