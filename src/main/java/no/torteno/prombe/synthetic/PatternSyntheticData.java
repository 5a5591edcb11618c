/*
 * Generates synthetic PROMBE-style pings with 32 beams at 120 kHz whose linear Sv samples follow a
 * test pattern that changes every 100 pings. Steering angles come from
 * PhantomSyntheticData.spreadFrequencies, and the vessel position moves sideways from the
 * reference position as vessel distance grows.
 */
package no.torteno.prombe.synthetic;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.privenix.lsss.api.util.GeoPoint;

final public class PatternSyntheticData extends SyntheticData {

    private static final float[] frequencies = new float[32];

    static {
        Arrays.fill(frequencies, 120000f);
    }

    @Override
    protected PingConfiguration createPingConfiguration(SyntheticDataFile sdf) {
        RawFileConfiguration rawFileConfiguration = SyntheticFactory.createRawFileConfiguration(sdf);
        List<Float> angles = PhantomSyntheticData.spreadFrequencies(225f, 90f, frequencies.length);
        SteeringPingItem steeringPingItem = new SteeringPingItem(angles, rawFileConfiguration.getNTDate());
        return new PingConfiguration(List.of(rawFileConfiguration, steeringPingItem));
    }

    @Override
    protected int getTransducerCount() {
        return frequencies.length;
    }

    @Override
    protected float getFrequency(int transducerNumber) {
        // Transducer numbers are 1-based, so valid input runs from 1 to 32.
        return frequencies[transducerNumber - 1];
    }

    @Override
    protected GeoPoint getGeographicalPosition(long ntDate) {

        double mainOffset = 0.0;
        // Vessel distance, converted from nautical miles to meters, is the second offset
        // component; the first stays zero.
        double orthogonalOffset = Utils.nmiToMeter(getVesselDistance(ntDate));
        return Earth.getApproximateGeoPoint(REFERENCE_GEO_POS, new Point2D.Double(mainOffset, orthogonalOffset));
    }

    @Override
    protected void defineSampleValues(PowerData powerData, PingIndex pingIndex) {
        float[] samples = new float[500];
        long p = pingIndex.getPingNumber();
        // Pings fall into blocks of 100; odd blocks leave every sample at zero, and even blocks
        // fill samples 100 to 299 by pb / 2: blocks 0 and 8 onward give 4000, block 2 gives 8000,
        // block 4 alternates 2000 and 6000 by ping parity, and block 6 forms a checkerboard over
        // ping, channel and sample. Example: ping 450 gives pb 4, so case 2 and 2000 since 450 is
        // even.
        int pb = (int) (p / 100);
        if (pb % 2 == 0) {
            switch (pb / 2) {
                case 1:
                    Arrays.fill(samples, 100, 300, 8000f);
                    break;
                case 2:
                    Arrays.fill(samples, 100, 300, p % 2 == 0 ? 2000f : 6000f);
                    break;
                case 3:
                    for (int i = 100; i < 300; i++) {
                        samples[i] = (p + powerData.getChannel() + i) % 2 == 0 ? 1000f : 7000f;
                    }
                    break;
                default:
                    Arrays.fill(samples, 100, 300, 4000f);
                    break;
            }
        }
        powerData.setSv(samples);
    }
}
