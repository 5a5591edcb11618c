/*
 * Reads a group's indicative sound speed and a table of absorption values by frequency, and
 * interpolates absorption for a given frequency. The converters use sound speed for sample spacing
 * and absorption for attenuation.
 */
package no.torteno.echo.netcdf.raw;

import no.torteno.tools.math.FloatUtils;
import no.torteno.tools.netcdf.NetcdfUtils;

import ucar.nc2.Group;

final class WaterProperties {
    private final float[] absorptions;
    private final float[] frequencies;
    final float soundSpeed;

    WaterProperties(Group group) {
        absorptions = NetcdfUtils.readFloatArray(NetcdfUtils.findVariable(group, "absorption_indicative"));
        frequencies = NetcdfUtils.readFloatArray(NetcdfUtils.findVariable(group, "frequency"));
        soundSpeed = NetcdfUtils.readFloat(NetcdfUtils.findVariable(group, "sound_speed_indicative"));
    }

    float interpolateAbsorption(float frequency) {
        return FloatUtils.interpolate(frequencies, absorptions, frequency);
    }
}
