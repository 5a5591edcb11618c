/*
 * Generates synthetic PROMBE pings in linear Sv for 32 transducers at 120 kHz, reusing the
 * transducer angle fan of LogSvPhantomData. The vessel position moves from a reference point by
 * the travelled distance. Pings come in blocks of 100; odd blocks are empty and even blocks fill
 * samples 100 to 299 with one of four test patterns.
 */
package no.torteno.prombe.a.b.b;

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
import no.torteno.prombe.a.b.a.TransducerAngleConfiguration;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Synthetic data of PROMBE.
 */
public final class SvPhantomData extends SyntheticData {

    @Override
    protected PingConfiguration createPingConfiguration(SyntheticDataFile dataFile) {

        RawFileConfiguration rawFileConfig = SyntheticFactory.createRawFileConfiguration(dataFile);
        List<Float> angles = LogSvPhantomData.createTransducerAngles(225, 90, getTransducerCount());
        TransducerAngleConfiguration angleConfiguration = new TransducerAngleConfiguration(angles, rawFileConfig.getNTDate());
        return new PingConfiguration(List.of(rawFileConfig, angleConfiguration));
    }

    @Override
    protected int getTransducerCount() {
        return 32;
    }

    @Override
    protected float getFrequency(int transducerNumber) {
        return 120000;
    }

    @Override
    protected GeoPoint getGeographicalPosition(long NTdate) {
        // Travelled distance is converted from nautical miles to metres and applied as a pure y
        // offset from the reference position.
        return Earth.getApproximateGeoPoint(REFERENCE_GEO_POS,
                new Point2D.Double(0, Utils.nmiToMeter(getVesselDistance(NTdate))));
    }

    @Override
    protected void defineSampleValues(PowerData power, PingIndex pingIndex) {
        float[] sv = new float[500];
        long ping = pingIndex.getPingNumber();
        // Example: ping 450 gives set 4 and pattern case 2; ping 150 gives set 1, which is odd, so
        // all samples stay zero.
        int set = (int) (ping / 100);
        if (set % 2 == 0) {
            // Switches on set / 2, so the inline "Set n" labels mean this halved value; sets 0 and
            // 8 and above fall to the default.
            switch (set / 2) {
                default ->
                    Arrays.fill(sv, 100, 300, 4000); // Other sets

                case 1 ->
                    Arrays.fill(sv, 100, 300, 8000);  // Set 1

                // Alternates 2000 and 6000 from ping to ping.
                case 2 ->
                    Arrays.fill(sv, 100, 300, (ping % 2 == 0) ? 2000 : 6000); // Set 2

                case 3 -> {
                    for (int i = 100; i < 300; i++) {
                        // Checkerboard over ping, channel and sample: neighbours in any of the
                        // three always differ.
                        sv[i] = (ping + power.getChannel() + i) % 2 == 0 ? 1000 : 7000; // Set 3
                    }
                }
            }
        }
        power.setSv(sv);
    }

}
