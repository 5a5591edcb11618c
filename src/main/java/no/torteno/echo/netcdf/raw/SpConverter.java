/*
 * Converts one ping's real-valued backscatter into a per-beam grid of dB values using the type_2
 * calibration terms. Samples are shifted by the sample time offset as a sample count, and
 * range-dependent attenuation is added from a curve cached per frequency. Per-beam constants and
 * per-sample receiver sensitivity are then subtracted. Cells without samples hold negative
 * infinity, and horizontal beams may be written in reverse order.
 */
package no.torteno.echo.netcdf.raw;

import java.util.Arrays;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.PingGrid;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.tools.Utils;

final class SpConverter {
    private SpConverter() {}

    static PingGrid convert(EchoType ping, BeamData data, boolean reverseHorizontalBeams) {
        BeamGroup beamGroup = data.beamGroup;
        WaterProperties waterProperties = beamGroup.getFile().getWaterProperties();
        int beamCount = beamGroup.getBeamCount();
        float soundSpeed = waterProperties.soundSpeed;
        // Half the distance sound travels in one sample interval, for the two-way path; e.g. sound
        // speed 1500 and interval 0.0001 give 0.075.
        float samplingRange = (soundSpeed * data.sampleInterval) / 2;
        // Reduces to sampleTimeOffset / sampleInterval, rounded; e.g. 0.0003 and 0.0001 give 3
        // samples dropped from the start of each beam.
        int offset = Math.round(data.sampleTimeOffset * soundSpeed / 2 / samplingRange);

        int maxLength = 0;
        for (int b = 0; b < beamCount; b++) {
            maxLength = Math.max(maxLength, data.real[b].length);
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

            double constant;
            if (ping == EchoType.Sv) {
                double psi = data.transmitDurationEquivalent;
                double backscatteringLengthSquare = data.equivalentBeamAngle[b];
                constant = 10 * Math.log10(soundSpeed * psi * backscatteringLengthSquare / 2)
                        + data.gainCorrection
                        + data.transmitSourceLevel[b]
                        + data.timeVariedGain[b];
            } else {
                constant = data.gainCorrection
                        + data.transmitSourceLevel[b]
                        + data.timeVariedGain[b];
            }

            float[] real = data.real[b];
            float[] samples = beamSamples[beamGroup.isHorizontal() && reverseHorizontalBeams
                    ? beamCount - b - 1
                    : b];
            int start = Math.max(0, offset);
            int end = Math.min(real.length, maxLength + offset);
            int j = start - offset;
            // With a non-negative offset j starts at 0 and nothing is filled; only a negative
            // offset pads leading cells.
            Arrays.fill(samples, 0, j, Float.NEGATIVE_INFINITY);
            for (int i = start; i < end; i++, j++) {
                float re = real[i];

                // receiverSensitivity is indexed by the source sample i, so it needs as many
                // entries as the samples read.
                samples[j] = (float) (20 * Math.log10(re / Math.sqrt(2))
                        + attenuation[j]
                        - (constant + data.receiverSensitivity[i]));
            }
            // Pads the cells past this beam's last sample when the beam is shorter than the grid.
            Arrays.fill(samples, j, samples.length, Float.NEGATIVE_INFINITY);
        }

        return new PingGrid(beamSamples, samplingRange);
    }
}
