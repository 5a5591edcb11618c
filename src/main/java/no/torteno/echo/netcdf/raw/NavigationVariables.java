/*
 * Looks up a group's optional navigation variables and reads single values from them by ping time.
 * Each variable's first dimension names a coordinate variable. That coordinate array is read once
 * and cached in a map shared by every variable on the same dimension. A variable whose coordinate
 * array is empty is treated as absent. valueAt finds the last coordinate entry at or before the
 * requested ping and reads one value there, returning NaN for absent variables.
 */
package no.torteno.echo.netcdf.raw;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import no.torteno.tools.netcdf.NetcdfUtils;

import org.jspecify.annotations.Nullable;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.Group;
import ucar.nc2.Variable;

@SuppressWarnings("UnusedVariable")
final class NavigationVariables {
    final @Nullable Variable distance;
    final @Nullable Variable heading;
    final @Nullable Variable latitude;
    final @Nullable Variable longitude;
    final @Nullable Variable speedGround;

    /**
     * Coordinate values per dimension name, filled during construction; indexOfPing relies on an
     * entry existing for every non-null variable.
     */
    private final Map<String, long[]> dimensionIndices = new HashMap<>();

    NavigationVariables(Group group) {
        distance = findNonEmptyVariable(group, "distance");
        heading = findNonEmptyVariable(group, "heading");
        longitude = findNonEmptyVariable(group, "longitude");
        latitude = findNonEmptyVariable(group, "latitude");
        speedGround = findNonEmptyVariable(group, "speed_ground");
    }

    private @Nullable Variable findNonEmptyVariable(Group group, String name) {
        Variable variable = NetcdfUtils.findOptionalVariable(group, name);
        if (variable == null) {
            return null;
        }

        // Only a dimension not yet cached is read, so later variables on the same dimension reuse
        // its array.
        String dimension = variable.getDimension(0).getShortName();
        if (!dimensionIndices.containsKey(dimension)) {
            long[] indices = NetcdfUtils.readUnsignedLongArray(NetcdfUtils.findVariable(variable.getParentGroup(), dimension));
            if (indices.length == 0) {
                return null;
            }
            dimensionIndices.put(dimension, indices);
        }

        return variable;
    }

    /** The value of a navigation variable at a ping time, NaN where the file lacks the variable. */
    double valueAt(@Nullable Variable variable, long ping) {
        if (variable == null) {
            return Double.NaN;
        }
        try {
            // Origin and shape have one element each, so the variable is read as rank one. A range
            // problem is rethrown as IllegalArgumentException naming the variable, and an I/O
            // error as UncheckedIOException.
            return variable.read(new int[] {indexOfPing(variable, ping)}, new int[] {1}).getDouble(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InvalidRangeException e) {
            throw new IllegalArgumentException(variable.getFullName() + ": " + e.getMessage(), e);
        }
    }

    private int indexOfPing(Variable variable, long ping) {
        String dimension = variable.getDimension(0).getShortName();
        return searchIndex(ping, dimensionIndices.get(dimension));
    }

    // index of the last entry not greater than the value, or 0 if there is none
    private static int searchIndex(long ping, long[] indices) {
        int index = Arrays.binarySearch(indices, ping);
        if (index < 0) {
            // binarySearch needs ascending values and returns -(insertion point) - 1 on a miss, so
            // -2 - index is the entry just below ping; e.g. {10, 20, 30} with ping 25 gives -3,
            // then 1. A ping before the first entry gives -1, clamped to 0.
            index = -2 - index;
            if (index < 0) {
                index = 0;
            }
        }
        return index;
    }
}
