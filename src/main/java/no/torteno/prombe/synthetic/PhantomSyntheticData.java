/*
 * Generates synthetic PROMBE-style pings with 32 beams at 120 kHz, a bottom depth that swings
 * sinusoidally with ping number, log Sv samples forming a noise band above a smooth blob, and a
 * BottomRangesSubDatagram per ping derived from each beam's steering angle. spreadFrequencies also
 * builds the steering angles used by PatternSyntheticData.
 */
package no.torteno.prombe.synthetic;

import java.util.ArrayList;
import java.util.Arrays;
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
import no.torteno.prombe.datagram.SteeringPingItem;

public class PhantomSyntheticData extends SyntheticData {

    private static final float[] frequencies = new float[32];

    static {
        Arrays.fill(frequencies, 120000f);
    }

    @Override
    protected PingConfiguration createPingConfiguration(SyntheticDataFile sdf) {
        RawFileConfiguration rawFileConfiguration = SyntheticFactory.createRawFileConfiguration(sdf);
        List<Float> angles = spreadFrequencies(225f, 90f, frequencies.length);
        SteeringPingItem steeringPingItem = new SteeringPingItem(angles, rawFileConfiguration.getNTDate());
        return new PingConfiguration(List.of(rawFileConfiguration, steeringPingItem));
    }

    @Override
    protected int getTransducerCount() {
        return frequencies.length;
    }

    @Override
    protected float getFrequency(int transducerNumber) {
        return frequencies[transducerNumber - 1];
    }

    @Override
    protected float getBottomDepth(PingIndex idx, int beamNumber) {
        // Depth stays between 55 and 75 and is equal for every beam; one sine cycle spans about
        // 628 pings.
        return 65f + 10f * (float) Math.sin(idx.getPingNumber() / 100d);
    }

    @Override
    protected void defineSampleValues(PowerData powerData, PingIndex idx) {
        float[] samples = new float[500];
        // xd is 0 at ping numbers that are 100 mod 200 and 2 at multiples of 200; yd grows by 0.1
        // per channel away from half the transducer count.
        double xd = Math.abs(idx.getPingNumber() % 200 - 100) / 50d;
        double yd = Math.abs(powerData.getChannel() - getRawFileConfiguration().getTransducerCount() / 2) / 10d;

        int bottomIdx = (int) Math.ceil(powerData.rangeToSampleIndexAsFloat(7f));
        // Seeding from ping time and channel makes the noise repeat for the same ping and channel.
        Random random = new Random(idx.getNTDate() * 31 + powerData.getChannel());
        // Discard the first generated value
        random.nextLong();
        for (int i = 0; i < bottomIdx; i++) {
            samples[i] = random.nextFloat(-40, -30);
        }

        for (int i = bottomIdx; i < samples.length; i++) {
            // From that index on, each sample is -32 minus 20 times the distance from a centre at
            // sample 250; with xd and yd at 0, sample 300 gives zd 1 and -52.
            double zd = Math.abs(i - 250) / 50f;
            samples[i] = (float) (-32 - 20 * Math.sqrt(xd * xd + yd * yd + zd * zd));
        }
        powerData.setLogSv(samples);
    }

    @Override
    protected void addOtherDatagrams(PingIndex pingIndex, PingData ping) {
        /* Compute bottom ranges */
        SteeringPingItem steeringPingItem = getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
        assert steeringPingItem != null;
        float[] bottomRanges = new float[frequencies.length];
        for (int i = 1; i <= bottomRanges.length; i++) {
            // A beam at 270 degrees has sine -1 and gets the plain depth difference, while one at
            // 225 degrees gets about 1.41 times it.
            bottomRanges[i - 1] = (float) ((getBottomDepth(pingIndex, i) - getTransducerDepth(pingIndex, i)) / -Math.sin(Math.toRadians(steeringPingItem.angleOfBeam(i))));
        }
        ping.add(new BottomRangesSubDatagram(pingIndex.getNTDate(), bottomRanges));
    }

    static List<Float> spreadFrequencies(float centerFrequency, float stepFrequency, int channels) {
        List<Float> f = new ArrayList<>();
        float p = centerFrequency;
        int m = channels / 2;
        f.add(centerFrequency);
        for (int i = 0; i < m; i++) {
            // Each step is stepFrequency / (2 * channels) plus a term that shrinks over the first
            // loop and grows over the second, so values always rise; for 225, 90 and 32 the first
            // step is 4.21875 and the list ends at 315.
            p += (stepFrequency / (2 * channels) + (m - i) * 2 * stepFrequency / (channels * channels));
            f.add(p);
        }
        for (int i = m; i < channels; i++) {
            p += (stepFrequency / (2 * channels) + (i - m) * 2 * stepFrequency / (channels * channels));
            f.add(p);
        }
        return f;
    }
}
