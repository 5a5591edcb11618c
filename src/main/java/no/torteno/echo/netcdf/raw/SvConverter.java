/*
 * Converts one ping's complex backscatter into a per-beam grid of dB values using the type_1
 * calibration terms. It takes received power from the real and imaginary parts and adds
 * range-dependent attenuation. It then subtracts a per-beam gain built from transmit power,
 * wavelength, transducer gain and the cosine of the beam's elevation. Sample offset, per-frequency
 * attenuation cache, negative-infinity padding and horizontal beam reversal work as in
 * SpConverter.
 */
package no.torteno.echo.netcdf.raw;

import java.util.Arrays;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.PingGrid;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.tools.Utils;

final class SvConverter {
    private SvConverter() {}

    static PingGrid convert(EchoType ping, BeamData data, boolean reverseHorizontalBeams) {
        BeamGroup beamGroup = data.beamGroup;
        WaterProperties waterProperties = beamGroup.getFile().getWaterProperties();
        int beamCount = beamGroup.getBeamCount();
        float soundSpeed = waterProperties.soundSpeed;
        float samplingRange = (soundSpeed * data.sampleInterval) / 2;
        int offset = Math.round(data.sampleTimeOffset * soundSpeed / 2 / samplingRange);

        int maxLength = 0;
        for (int b = 0; b < beamCount; b++) {
            float[] real = data.real[b];
            float[] imaginary = data.imaginary[b];
            // Each beam counts the shorter of its real and imaginary arrays, and the grid is as
            // wide as the longest such beam.
            maxLength = Math.max(maxLength, Math.min(real.length, imaginary.length));
        }
        maxLength = Math.max(0, maxLength - offset);
        float[][] beamSamples = new float[beamCount][maxLength];

        float beamLoss = ping == EchoType.Sv ? 20 : 40;
        float lastFreq = -1;
        float[] attenuation = Utils.EMPTY_FLOAT_ARRAY;

        for (int b = 0; b < beamCount; b++) {
            float avgFreq = (data.transmitFrequencyStart[b] + data.transmitFrequencyStop[b]) / 2;
            // the attenuation curve only depends on the frequency, so reuse it while that is unchanged
            if (lastFreq != avgFreq) {
                lastFreq = avgFreq;
                attenuation = BeamCalculations.attenuationCurve(maxLength, samplingRange, beamLoss, waterProperties.interpolateAbsorption(lastFreq));
            }
            // Wavelength is sound speed over the mean frequency; e.g. 1500 and 200000 give 0.0075.
            double lambda = soundSpeed / lastFreq;

            double gain;
            if (ping == EchoType.Sv) {
                double backscatteringLengthSquare = data.equivalentBeamAngle[b];
                double psi = data.transmitDurationEquivalent;
                double ptr = data.transmitPower;

                // For Sv the gain also scales by equivalent beam angle and equivalent transmit
                // duration and divides by 32 pi squared; the other type divides by 16 pi squared
                // without them.
                gain = 10 * Math.log10((ptr * Utils.sq(lambda) * soundSpeed * backscatteringLengthSquare * psi)
                            / (32 * Utils.sq(Math.PI)))
                        + data.transducerGain[b]
                        + 40 * Math.log10(Math.cos(BeamGeometry.elevationRadians(data.beamDirections[b])));
            } else {
                gain = 10 * Math.log10((data.transmitPower * Utils.sq(lambda))
                        / (16 * Utils.sq(Math.PI)))
                        + data.transducerGain[b]
                        + 40 * Math.log10(Math.cos(BeamGeometry.elevationRadians(data.beamDirections[b])));
            }

            float[] real = data.real[b];
            float[] imaginary = data.imaginary[b];
            // When reversed, beam b lands in row beamCount - b - 1, so with 64 beams beam 0 fills
            // row 63.
            float[] samples = beamSamples[beamGroup.isHorizontal() && reverseHorizontalBeams
                    ? beamCount - b - 1
                    : b];
            int start = Math.max(0, offset);
            int end = Math.min(real.length, maxLength + offset);
            int j = start - offset;
            Arrays.fill(samples, 0, j, Float.NEGATIVE_INFINITY);
            for (int i = start; i < end; i++, j++) {
                float re = real[i];
                float im = imaginary[i];

                // Zero real and imaginary parts give log10(0), so the cell becomes negative
                // infinity.
                samples[j] = (float) (10 * Math.log10(re * re + im * im)
                        + attenuation[j]
                        - gain);
            }
            Arrays.fill(samples, j, samples.length, Float.NEGATIVE_INFINITY);
        }

        return new PingGrid(beamSamples, samplingRange);
    }
}
