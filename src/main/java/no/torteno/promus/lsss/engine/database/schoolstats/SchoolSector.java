/*
 * For one ping, measures the range, bearing, fan-angle and depth bounds covered by its usable
 * beams and samples, clipped to the configured grid limits. Such per-ping footprints are then
 * merged into one envelope for a set of pings. fromPing returns null for pings without a beam grid
 * configuration or without samples. mergeAll folds the list into its first element and turns the
 * summed transducer depth into a mean.
 */
package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.core.util.PingBeamLimits;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.promus.lsss.phantomconf.MiscConf;

import org.jspecify.annotations.Nullable;

/**
 * The survey footprint of the school data within a chosen range window: the geometric
 * limits in range, bearing, angle and depth that bound a school.
 */
final class SchoolSector {
    /**
     * Bearings and angles are in degrees. depthSum holds one ping's transducer depth until
     * mergeAll turns the sum into a mean.
     */
    float minRange;
    float maxRange;
    float minBearing;
    float maxBearing;
    float minAngle;
    float maxAngle;
    float minDepth;
    float maxDepth;
    float depthSum;

    private SchoolSector() {
    }

    /**
     * Measures the footprint of {@code ping} under the supplied grid and misc limits,
     * or returns {@code null} when the ping is unusable.
     */
    static @Nullable SchoolSector fromPing(Ping ping, GridConf gridConf, MiscConf miscConf) {
        BeamGridPingItem beamConfig = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (beamConfig == null) {
            return null;
        }
        if (!DataUtils.hasSamples(ping)) {
            return null;
        }
        SchoolSector sector = new SchoolSector();
        // The range window is the overlap of the configured limits and the ping's own sample
        // range.
        sector.minRange = Math.max(gridConf.rangeLimits.getValue().min(), DataUtils.getMinRange(ping));
        sector.maxRange = Math.min(gridConf.rangeLimits.getValue().max(), DataUtils.getMaxRange(ping));

        float beamAperture = (float) Math.toDegrees(beamConfig.spanY());
        float beamStep = beamAperture / beamConfig.getBeamsPerRow();
        // Turns the transducer orientation by half a circle; for example, 90 becomes 270 and 200
        // becomes 20.
        float orientation = (miscConf.transducerOrientation.getFloatValue() + 180.0f) % 360.0f;
        int firstBeam = PingBeamLimits.firstBeam(ping);
        int lastBeam = PingBeamLimits.lastBeam(ping);
        // Bearings step from the left edge of the aperture, one step per beam. For example, a 60
        // degree aperture over 32 beams gives 1.875 degree steps, so beams 1 to 32 run from
        // orientation minus 30 to orientation plus 30.
        sector.minBearing = orientation - 0.5f * beamAperture + (firstBeam - 1) * beamStep;
        sector.maxBearing = orientation - 0.5f * beamAperture + lastBeam * beamStep;

        double arcAngle = beamConfig.spanX();
        int transducerCount = beamConfig.getRowCount();
        double angleStep = arcAngle / transducerCount;
        // Fan edges sit half a step inside the centres of the first and last rows' beams.
        double lowAngle = beamConfig.beamXRadians(1) + 0.5 * angleStep;
        double highAngle = beamConfig.beamXRadians(beamConfig.indexOf(0, transducerCount - 1)) - 0.5 * angleStep;
        // The first usable fan is the later of the configured fan minimum and the ping's first
        // fan, counted back from the last row, and maxAngle never exceeds lowAngle. minAngle
        // likewise uses the earlier of the configured maximum and the ping's last fan, and never
        // drops below highAngle.
        sector.maxAngle = (float) Math.toDegrees(Math.min(lowAngle,
                highAngle + angleStep * (transducerCount - Math.max((int) gridConf.fanLimits.getValue().min(), PingBeamLimits.firstFan(ping)) + 1)));
        sector.minAngle = (float) Math.toDegrees(Math.max(highAngle,
                highAngle + angleStep * (transducerCount - Math.min((int) gridConf.fanLimits.getValue().max(), PingBeamLimits.lastFan(ping)))));

        sector.minDepth = gridConf.depthLimits.getValue().min();
        sector.maxDepth = gridConf.depthLimits.getValue().max();
        PowerData powerData = ping.getNonNullPowerData();
        // Without power data, the depth limits stay at their configured values and depthSum stays
        // zero.
        if (powerData != null) {
            float transducerDepth = powerData.getTransducerDepth();
            // The shallow bound uses minAngle at both ends of the range window and keeps the
            // smaller depth. The deep bound uses the far range at maxAngle. Both bounds can only
            // narrow the configured limits.
            float shallowDepth = Math.min(transducerDepth - sector.minRange * (float) Math.cos(Math.toRadians(sector.minAngle)),
                    transducerDepth - sector.maxRange * (float) Math.cos(Math.toRadians(sector.minAngle)));
            sector.minDepth = Math.max(sector.minDepth, shallowDepth);
            float deepDepth = transducerDepth - sector.maxRange * (float) Math.cos(Math.toRadians(sector.maxAngle));
            sector.maxDepth = Math.min(sector.maxDepth, deepDepth);
            sector.depthSum = powerData.getTransducerDepth();
        }
        return sector;
    }

    /** Widens this footprint to also cover {@code other}. */
    private void mergeFrom(SchoolSector other) {
        // Mins take the lower bound and maxes the higher, so the result covers both footprints.
        minRange = Math.min(minRange, other.minRange);
        maxRange = Math.max(maxRange, other.maxRange);
        minBearing = Math.min(minBearing, other.minBearing);
        maxBearing = Math.max(maxBearing, other.maxBearing);
        minAngle = Math.min(minAngle, other.minAngle);
        maxAngle = Math.max(maxAngle, other.maxAngle);
        minDepth = Math.min(minDepth, other.minDepth);
        maxDepth = Math.max(maxDepth, other.maxDepth);
        depthSum += other.depthSum;
    }

    /** Returns one footprint covering all of {@code sectors}, or {@code null} when empty. */
    static @Nullable SchoolSector mergeAll(List<SchoolSector> sectors) {
        if (sectors.isEmpty()) {
            return null;
        }
        // The first sector is reused and changed in place, so that list entry becomes the merged
        // result.
        SchoolSector merged = sectors.getFirst();
        for (int i = 1; i < sectors.size(); i++) {
            merged.mergeFrom(sectors.get(i));
        }
        // Averages the transducer depth over all sectors; for example, 5 and 7 give 6.
        merged.depthSum /= sectors.size();
        return merged;
    }
}
