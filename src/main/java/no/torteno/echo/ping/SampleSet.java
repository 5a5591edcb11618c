/*
 * Decodes a sample-set header and its matrix of 64 values per sample from a byte buffer. It also
 * offers three static conversions that turn a list of per-sample rows into a channel-major dB
 * matrix. Each conversion takes 10 log10 of the level, adds a range term from the row index times
 * rangeStep, and adds a constant built from hard-coded values and the absorption that
 * StartOfPing.getAbsorption looks up from the centre frequency. The three differ in the spreading
 * factor, in the scaling of raw levels and in that constant.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.DataException;

final class SampleSet {

    int version;
    int sampleCount;
    float gain;

    // SHSampleSets[number_of_samples_in_packet][64]
    float[][] samples;

    SampleSet(ByteBuffer buf) {
        version = buf.getInt();
        sampleCount = buf.getInt();
        gain = buf.getFloat();

        // Counts below zero or above 100000 are rejected with DataException before anything is
        // allocated.
        if (sampleCount < 0 || sampleCount > 100000) {
            throw new DataException("NumberOfSamples = " + sampleCount);
        }

        /* Ensure that we have enough data. */
        final int bytesPerSample = 64 * 2;
        // Each sample holds 64 two-byte values, so the count is clamped to what remains in the
        // buffer. For example, 1280 remaining bytes allow 10 samples even if the header says 50,
        // and toString then reports 10.
        final int maxSamples = buf.remaining() / bytesPerSample;
        if (sampleCount > maxSamples) {
            sampleCount = maxSamples;
        }

        // Sanity check passed - read samples.

        samples = new float[sampleCount][64];
        for (float[] sample : samples) {
            for (int i = 0; i < sample.length; i++) {
                // Java doesn't do unsigned values, so...
                int lo = 0xff & buf.get();
                int hi = 0xff & buf.get();
                // The two bytes become the upper half of a float bit pattern, with the lower 16
                // bits left zero. For example, lo 0x80 and hi 0x3F give 0x3F800000, which is 1.0f.
                sample[i] = Float.intBitsToFloat((hi << 24) | (lo << 16));
            }
        }
    }

    @Override
    public String toString() {
        return version + " " + sampleCount + " " + gain;
    }

    // TODO: Are these dependent on transducer type?
    private static final double SPREAD_COEFF = 40.0;
    private static final double ABSORPTION_COEFF = 0.0035;

    /** Converts raw levels to dB, compensating 20 log R spreading and absorption. */
    static float[][] compensateSpreading(List<float[]> ping2, StartOfPing sop, float rangeStep) {
        if (ping2.isEmpty()) {
            // Returns 64 empty rows before getAbsorption is consulted, so an empty ping never
            // reaches the frequency check.
            return new float[64][0];
        }

        final double calibrationGain = -8.1;
        final double absorption = sop.getAbsorption();

        // TODO: Hardcoded values
        final double sa0 = 25.7;
        final double sa = 0.035;
        final double sl = 210.0;
        final double th = Math.PI * 4.0 / Math.pow(10.0, sa0 / 10.0);
        final double tl = (double) sop.soundSpeed * sop.pulseLength / 2.0;

        // Folds calibration gain, table absorption, source level, 10 log10 of sound speed times
        // pulse length over two, and 10 log10(th) into one constant per ping.
        final double cf = calibrationGain - absorption - sl - 10.0 * Math.log10(tl) - 10.0 * Math.log10(th);

        float[][] result = new float[64][ping2.size()];
        for (int i = 0; i < ping2.size(); i++) {
            float[] levels = ping2.get(i);

            // Row i lies at range i * rangeStep. With rangeStep 0.5, row 4 is at 2 m and gets 20
            // log10(2) + 0.07 * 2 ≈ 6.16 dB.
            double R = i * rangeStep;
            // how much in dB to compensate for the current sample i
            double sampleResultSum = 20.0 * Math.log10(R) + ((2.0 * sa) * R);

            for (int j = 0; j < levels.length; j++) {
                // Dividing by one million lowers every result by 60 dB.
                double level = levels[j] / 1000000.0f;

                level = 10.0 * Math.log10(level);

                float temp = (float) (level + sampleResultSum + cf);
                // The output is transposed to result[channel][sample], so each row holds one
                // channel across the whole ping.
                result[j][i] = temp;
            }
        }

        return result;
    }

    static float[][] compensateAbsorption(List<float[]> ping2, StartOfPing sop, float rangeStep) {
        if (ping2.isEmpty()) {
            return new float[64][0];
        }

        final double calibrationGain = 0.0;
        final double absorption = sop.getAbsorption();

        // TODO: Hardcoded values
        final double sa = 0.035;
        final double sl = 210.0;
        final double th = SPREAD_COEFF;

        // Example: at 110 kHz getAbsorption returns -204.8, so cf = 0 - 210 + 204.8 = -5.2.
        final double cf = calibrationGain - sl - absorption;

        float[][] result = new float[64][ping2.size()];
        for (int i = 0; i < ping2.size(); i++) {
            float[] levels = ping2.get(i);

            double R = i * rangeStep;
            // how much in dB to compensate for the current sample i
            double sampleResultSum = th * Math.log10(R) + ((2.0 * sa) * R);

            for (int j = 0; j < levels.length; j++) {
                double level = levels[j] / 1000000.0f;

                level = 10.0 * Math.log10(level);

                float temp = (float) (level + sampleResultSum + cf);
                result[j][i] = temp;
            }
        }

        return result;
    }

    static float[][] compensateGain(List<float[]> ping2, StartOfPing sop, float rangeStep) {
        if (ping2.isEmpty()) {
            return new float[64][0];
        }

        final double c = -60.0;                                     // Systemsylke (som i red-faktor)
        final double absorption = sop.getAbsorption();           // Absorbsjon -> f(frekvens)
        final double g = 260.0;                                     // Echosounder i EK60, ES60: 217dB
        final double st = 8.0;                                      // Transmitted source level (dB ref 1µPa@1m)
        final double sr = 1.7;                                      // Sensettivitet (frekvensuteovhengig)
        final double st2 = 17.0;                                    // ES60: -15dBm
        final double th = SPREAD_COEFF;                             // Spredningskomponenten (alltid 40)
        final double sa = ABSORPTION_COEFF;                             // Absorbsjon

        // With absorption -204.8 this is -60 + 204.8 - 260 - 8 - 1.7 + 17 + 40 = -67.9. th enters
        // here as a constant and again below as the 40 log10 R factor.
        final double calibrationGain = c - absorption - g - st - sr + st2 + th;

        float[][] result = new float[64][ping2.size()];
        for (int i = 0; i < ping2.size(); i++) {
            float[] levels = ping2.get(i);

            double R = i * rangeStep;
            double sampleResultSum = calibrationGain + (th * Math.log10(R) + 2.0 * sa * R);

            for (int j = 0; j < levels.length; j++) {
                // Unlike the other two conversions, the raw level is not divided by one million
                // here.
                double level = levels[j];

                level = 10.0 * Math.log10(level);

                result[j][i] = (float) (level + sampleResultSum);
            }
        }

        return result;
    }
}
