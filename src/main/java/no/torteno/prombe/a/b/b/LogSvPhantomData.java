/*
 * Generates synthetic PROMBE pings whose samples are given directly in log(Sv) for 32 transducers
 * at 120 kHz. Each ping configuration pairs the raw file configuration with a fan of transducer
 * angles built by createTransducerAngles. Sample values form a smooth blob that peaks at -32 dB at
 * the middle channel and sample, with a fading cycle over pings. Bottom ranges per channel are
 * derived from the sinusoidal bottom depth and each channel's angle, then added as a datagram.
 */
package no.torteno.prombe.a.b.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.prombe.a.b.a.TransducerAngleConfiguration;

/**
 * Synthetic data of PROMBE in log(Sv).
 */
public class LogSvPhantomData extends SyntheticData {

    @Override
    protected PingConfiguration createPingConfiguration(SyntheticDataFile dataFile) {

        RawFileConfiguration rawFileConfig = SyntheticFactory.createRawFileConfiguration(dataFile);
        List<Float> angles = createTransducerAngles(225, 90, getTransducerCount());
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
    protected float getBottomDepth(PingIndex pingIndex, int channel) {
        // Bottom depth swings between 55 and 75 with a period of about 628 pings.
        return 65 + 10 * (float) Math.sin(pingIndex.getPingNumber() / 100.0);
    }

    @Override
    protected void defineSampleValues(PowerData power, PingIndex pingIndex) {
        float[] logSv = new float[500];
        // Distance in pings from the centre of a 200-ping cycle, scaled to 0..2: ping 100 gives 0,
        // pings 0 and 200 give 2.
        double d1 = Math.abs(pingIndex.getPingNumber() % 200 - 100) / 50.0;
        // Integer distance from channel 16 (half of 32), scaled by 10; channel 16 gives 0, channel
        // 1 gives 1.5.
        double d2 = Math.abs(power.getChannel() - this.getTransducerCount() / 2) / 10.0;
        int startSample = (int) Math.ceil(power.rangeToSampleIndexAsFloat(7));
        // Seeding from the ping time and channel makes the near-field noise repeat exactly for the
        // same ping and channel.
        Random rand = new Random(pingIndex.getNTDate() * 31 + power.getChannel());
        rand.nextLong();
        // Samples closer than 7 m get uniform noise in [-40, -30) dB.
        for (int i = 0; i < startSample; i++) {
            logSv[i] = rand.nextFloat(-40, -30);
        }
        for (int i = startSample; i < logSv.length; i++) {
            double d3 = Math.abs(i - 250) / 50.0f;
            // Example: ping 100, channel 16, sample 250 gives all distances 0 and -32 dB; ping 0
            // at the same place gives d1 = 2 and -72 dB.
            logSv[i] = (float) (-32 - 20 * Math.sqrt(d1 * d1 + d2 * d2 + d3 * d3));
        }
        power.setLogSv(logSv);
    }

    @Override
    protected void addOtherDatagrams(PingIndex pingIndex, PingData pingData) {

        TransducerAngleConfiguration angleConfig
                = pingData.getPingConfiguration().getConfigurationItem(TransducerAngleConfiguration.class);
        // Only checked when assertions are enabled; the configuration from createPingConfiguration
        // always carries this item.
        assert angleConfig != null;

        float[] bottomRanges = new float[getTransducerCount()];
        // Channels are 1-based here, matching getAngle and getBottomDepth.
        for (int ch = 1; ch <= bottomRanges.length; ch++) {
            // Slant range is the vertical depth difference over -sin(angle); an angle of 270
            // degrees gives sin = -1, so range equals the depth difference.
            bottomRanges[ch - 1] = (float) ((getBottomDepth(pingIndex, ch) - getTransducerDepth(pingIndex, ch))
                    / -Math.sin(Math.toRadians(angleConfig.getAngle(ch))));
        }

        pingData.add(new BottomRangesSubDatagram(pingIndex.getNTDate(), bottomRanges));
    }

    /**
     * Starts at maxAngle and adds steps whose size falls towards the middle and rises again, so
     * the angles are densest at the middle. With (225, 90, 32) the steps total exactly 90, ending
     * at 315.
     */
    static List<Float> createTransducerAngles(float maxAngle, float angleSpan, int count) {
        List<Float> angles = new ArrayList<>();
        float angle = maxAngle;
        int half = count / 2;
        angles.add(maxAngle);
        for (int i = 0; i < half; i++) {
            // Minimum step angleSpan/(2*count) plus a term shrinking to zero at the middle; for i
            // = 0 with (90, 32) that is 1.40625 + 2.8125.
            angle += angleSpan / (2 * count) + (half - i) * 2 * angleSpan / (count * count);
            angles.add(angle);
        }
        for (int i = half; i < count; i++) {
            angle += angleSpan / (2 * count) + (i - half) * 2 * angleSpan / (count * count);
            angles.add(angle);
        }
        return angles;
    }

}
