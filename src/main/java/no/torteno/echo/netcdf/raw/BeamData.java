package no.torteno.echo.netcdf.raw;

import java.io.IOException;
import java.io.UncheckedIOException;

import no.torteno.korona.data.DataException;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.netcdf.NetcdfUtils;

import org.jspecify.annotations.Nullable;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Variable;

/**
 * The samples and settings of one ping of a beam group, per beam, with the vessel's position and heading at its time.
 * Settings that the file lacks are 0.
 */
final class BeamData {
    final BeamGroup beamGroup;
    final long ntTime;
    final double longitude;
    final double latitude;
    final double heading;
    final float sampleInterval;
    final float sampleTimeOffset;
    final float transmitDurationEquivalent;
    final float transmitPower;
    final float gainCorrection;
    final Vec3[] beamDirections;
    final float[] transmitFrequencyStart;
    final float[] transmitFrequencyStop;
    final float[] equivalentBeamAngle;
    final float[] transducerGain;
    final float[] transmitSourceLevel;
    final float[] timeVariedGain;
    final float[] receiverSensitivity;
    final float[][] real;
    final float[][] imaginary;

    BeamData(BeamGroup group, NavigationVariables navigation, int ping) {
        beamGroup = group;
        // Ping times are in netCDF time units and are converted for ntTime only. Navigation
        // lookups use the raw time.
        long time = group.pingTimes[ping];
        ntTime = NetcdfUtils.netcdfTimeToNTDate(time);
        // Navigation value at the last fix not after the ping time, or NaN where the file lacks
        // the variable.
        longitude = navigation.valueAt(navigation.longitude, time);
        latitude = navigation.valueAt(navigation.latitude, time);
        heading = navigation.valueAt(navigation.heading, time);
        // Missing scalar settings are 0. A rank-0 variable gives the same value for every ping.
        sampleInterval = scalar(group.sampleInterval, ping);
        sampleTimeOffset = scalar(group.sampleTimeOffset, ping);
        transmitDurationEquivalent = scalar(group.transmitDurationEquivalent, ping);
        transmitPower = scalar(group.transmitPower, ping);
        gainCorrection = scalar(group.gainCorrection, ping);
        int beams = group.getBeamCount();
        // Each direction row must hold at least one value per beam, or the loop below throws.
        float[] x = values(group.beamDirectionX, ping, beams);
        float[] y = values(group.beamDirectionY, ping, beams);
        float[] z = values(group.beamDirectionZ, ping, beams);
        beamDirections = new Vec3[beams];
        for (int b = 0; b < beams; b++) {
            beamDirections[b] = new Vec3(x[b], y[b], z[b]);
        }
        transmitFrequencyStart = values(group.transmitFrequencyStart, ping, beams);
        transmitFrequencyStop = values(group.transmitFrequencyStop, ping, beams);
        equivalentBeamAngle = values(group.equivalentBeamAngle, ping, beams);
        transducerGain = values(group.transducerGain, ping, beams);
        transmitSourceLevel = values(group.transmitSourceLevel, ping, beams);
        timeVariedGain = values(group.timeVariedGain, ping, beams);
        real = samples(group.backscatterR, ping, beams);
        // Without an imaginary part, each beam gets zeros as long as beam 0's real samples. This
        // needs at least one beam.
        imaginary = group.backscatterI != null ? samples(group.backscatterI, ping, beams) : new float[beams][real[0].length];
        // The receiver sensitivity is given per sample
        receiverSensitivity = values(group.receiverSensitivity, ping, real[0].length);
    }

    /**
     * A rank-0 variable is read whole; otherwise the row of the ping is sliced from the first
     * dimension. A ping out of range becomes a DataException naming the variable.
     */
    private static Array row(Variable variable, int ping) {
        try {
            return variable.getRank() == 0 ? variable.read() : variable.slice(0, ping).read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InvalidRangeException e) {
            throw new DataException(variable.getFullName() + ": " + e.getMessage(), e);
        }
    }

    private static float scalar(@Nullable Variable variable, int ping) {
        return variable == null ? 0 : row(variable, ping).getFloat(0);
    }

    private static float[] values(@Nullable Variable variable, int ping, int count) {
        // A missing variable gives count zeros. A present one gives its whole row, whose length is
        // whatever the file holds.
        return variable == null ? new float[count] : (float[]) row(variable, ping).get1DJavaArray(float.class);
    }

    /** The samples of each beam, from a variable of fixed or of variable length per beam. */
    private static float[][] samples(Variable variable, int ping, int beams) {
        Array row = row(variable, ping);
        float[][] result = new float[beams][];
        for (int b = 0; b < beams; b++) {
            // Variable-length data holds one Array per beam. Fixed-length data is sliced along the
            // beam dimension.
            Array beam = variable.isVariableLength() ? (Array) row.getObject(b) : row.slice(0, b);
            result[b] = (float[]) beam.get1DJavaArray(float.class);
        }
        return result;
    }
}
