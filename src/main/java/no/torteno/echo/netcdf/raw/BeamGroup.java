/*
 * Reads one beam group of the file once, at construction: its beam mode and conversion equation
 * type attributes, handles for the required and optional per-beam variables, and all ping times,
 * which are read eagerly. Optional variables stay null when the group lacks them, while required
 * ones go through findVariable. The beam count comes from the backscatter variable's second
 * dimension. PingBuilder and the converters reach the owning file and its water properties through
 * getFile.
 */
package no.torteno.echo.netcdf.raw;

import no.torteno.tools.netcdf.NetcdfUtils;

import org.jspecify.annotations.Nullable;

import ucar.nc2.Group;
import ucar.nc2.Variable;

@SuppressWarnings("UnusedVariable")
final class BeamGroup {
    /**
     * The owning file, exposed so ping building can read beam data and water properties through
     * it.
     */
    private final BeamNetcdfFile file;

    final String beamMode;
    private final String conversionEquationType;
    final @Nullable Variable backscatterI;
    final Variable backscatterR;
    final Variable beamDirectionX;
    final Variable beamDirectionY;
    final Variable beamDirectionZ;
    final Variable beamType;
    final Variable equivalentBeamAngle;
    final Variable sampleTimeOffset;
    final Variable sampleInterval;
    /**
     * All ping times, read once as unsigned longs in the file's time units; getStartTime converts
     * only the first.
     */
    final long[] pingTimes;
    final @Nullable Variable transducerGain;
    final @Nullable Variable transmitDurationEquivalent;
    final Variable transmitFrequencyStart;
    final Variable transmitFrequencyStop;
    final @Nullable Variable transmitPower;
    final @Nullable Variable transmitSourceLevel;
    final @Nullable Variable receiverSensitivity;
    final @Nullable Variable timeVariedGain;
    final @Nullable Variable gainCorrection;

    final int beamCount;

    BeamGroup(BeamNetcdfFile file, Group group) {
        this.file = file;

        beamMode = NetcdfUtils.findAttributeString(group, "beam_mode");
        conversionEquationType = NetcdfUtils.findAttributeString(group, "conversion_equation_type");
        backscatterI = NetcdfUtils.findOptionalVariable(group, "backscatter_i");
        backscatterR = NetcdfUtils.findVariable(group, "backscatter_r");
        beamDirectionX = NetcdfUtils.findVariable(group, "beam_direction_x");
        beamDirectionY = NetcdfUtils.findVariable(group, "beam_direction_y");
        beamDirectionZ = NetcdfUtils.findVariable(group, "beam_direction_z");
        beamType = NetcdfUtils.findVariable(group, "beam_type");
        equivalentBeamAngle = NetcdfUtils.findVariable(group, "equivalent_beam_angle");
        sampleTimeOffset = NetcdfUtils.findVariable(group, "sample_time_offset");
        sampleInterval = NetcdfUtils.findVariable(group, "sample_interval");
        pingTimes = NetcdfUtils.readUnsignedLongArray(NetcdfUtils.findVariable(group, "ping_time"));
        transducerGain = NetcdfUtils.findOptionalVariable(group, "transducer_gain");
        transmitFrequencyStart = NetcdfUtils.findVariable(group, "transmit_frequency_start");
        transmitFrequencyStop = NetcdfUtils.findVariable(group, "transmit_frequency_stop");
        transmitDurationEquivalent = NetcdfUtils.findOptionalVariable(group, "transmit_duration_equivalent");
        transmitPower = NetcdfUtils.findOptionalVariable(group, "transmit_power");
        transmitSourceLevel = NetcdfUtils.findOptionalVariable(group, "transmit_source_level");
        receiverSensitivity = NetcdfUtils.findOptionalVariable(group, "receiver_sensitivity");
        timeVariedGain = NetcdfUtils.findOptionalVariable(group, "time_varied_gain");
        gainCorrection = NetcdfUtils.findOptionalVariable(group, "gain_correction");
        // second dimension of the backscatter variable
        beamCount = backscatterR.getDimension(1).getLength();
    }

    BeamNetcdfFile getFile() {
        return file;
    }

    int getBeamCount() {
        return beamCount;
    }

    boolean isHorizontal() {
        // Any other mode value, such as inspection or vertical, counts as not horizontal.
        return beamMode.equals(BeamModes.HORIZONTAL);
    }

    String getConversionEquationType() {
        return conversionEquationType;
    }

    long getStartTime() {
        // Needs at least one ping; an empty ping_time array makes this throw
        // ArrayIndexOutOfBoundsException.
        return NetcdfUtils.netcdfTimeToNTDate(pingTimes[0]);
    }

    float getFrequency() {
        // Takes the mean of the midpoints of the start/stop frequency pairs read with arguments 0
        // and beamCount; e.g. pairs (190, 210) and (70, 90) give midpoints 200 and 80, so 140.
        return BeamGeometry.averagePairs(
                NetcdfUtils.readFloatOptionalArray(transmitFrequencyStart, 0, beamCount),
                NetcdfUtils.readFloatOptionalArray(transmitFrequencyStop, 0, beamCount)
        );
    }
}
