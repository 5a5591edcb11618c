/*
 * Derives secondary statistics from a school's stored ParameterResult, so compute or fromXml must
 * have set the school's settings first.
 */
package no.torteno.prombe.lsss.engine.export;

import java.util.NavigableMap;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

public final class ParameterStats {
    private ParameterStats() {
    }

    public static float getSampleArea(School school) {
        DetailedValues values = school.getSettings().parameterValues;
        // meanSv times volume; for example, meanSv 0.002 and volume 500 give 1.0.
        return values.meanSv * values.volume;
    }

    public static float getMinAspectRatio(School school) {
        Vec3 extent = school.getSettings().parameterValues.extent;
        // Horizontal extents divided by vertical z. An extent of 10, 20, 5 gives a minimum of 2
        // and a maximum of 4; a zero z yields infinity or NaN by float division.
        return Math.min(extent.x() / extent.z(), extent.y() / extent.z());
    }

    public static float getMaxAspectRatio(School school) {
        Vec3 extent = school.getSettings().parameterValues.extent;
        return Math.max(extent.x() / extent.z(), extent.y() / extent.z());
    }

    public static float getAspectRatio(School school) {
        Vec3 extent = school.getSettings().parameterValues.extent;
        // Largest extent over smallest across all three axes; 10, 20, 5 gives 4.
        return Max.of(extent.x(), extent.y(), extent.z()) / Min.of(extent.x(), extent.y(), extent.z());
    }

    public static float getCompactness(School school) {
        DetailedValues values = school.getSettings().parameterValues;
        return (float) GeometryUtils.getSphereCompactness(values.volume, values.surface);
    }

    /**
     * Counts the ping numbers spanned from the first to the last mask key, gaps included. Keys
     * with ping numbers 5 and 9 give 5 even when only those two pings have masks.
     */
    public static long getPingCount(School school) {
        NavigableMap<PingIndex, ?> map = school.getMask().getMasks();
        if (map.isEmpty()) {
            return 0L;
        }
        PingIndex first = map.firstKey();
        PingIndex last = map.lastKey();
        return last.getPingNumber() - first.getPingNumber() + 1L;
    }
}
