package no.torteno.promus.lsss.engine.database.footprint;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.core.ping.BeamSelection;
import no.torteno.promus.lsss.settings.AnalysisParameters;
import no.torteno.promus.lsss.settings.MountingData;

import org.jspecify.annotations.Nullable;

/**
 * Spatial extent of the analysed part of one ping, or of several merged pings. Range is in metres
 * and bearing and elevation are in degrees. Fields are package-visible and filled in by fromPing
 * or merge.
 */
final class Bounds {

    float minRange;
    float maxRange;
    float minBearing;
    float maxBearing;
    float minElevation;
    float maxElevation;
    float minDepth;
    float maxDepth;
    float transducerDepth;

    private Bounds() {
    }

    /**
     * Extract the spatial bounds of this ping.
     *
     * @param ping the ping from which to extract the spatial bounds.
     * @param analysisParams the specific parameters within the ping that are included for analysis.
     * @param mountingData the current mounting data to be used for heading.
     * @return the spatial bounds or null if the ping has no sonar configuration or no samples.
     */
    static @Nullable Bounds fromPing(Ping ping, AnalysisParameters analysisParams,
            MountingData mountingData) {
        final BeamGridPingItem echoConfig = ping.getPingConfiguration()
                .getConfigurationItem(BeamGridPingItem.class);
        // A ping without a beam grid configuration has no geometry, so it gets no bounds.
        if (echoConfig == null) {
            return null;
        }
        if (!DataUtils.hasSamples(ping)) {
            return null;
        }
        final Bounds bounds = new Bounds();

        // Note that, relative to echogram display, the range back to the vessel for meters,
        // pixels, and samples is positive by definition. So minRange corresponds to maxSample
        // and we need to switch min/max where appropriate.
        // Establish range bounds where both minY and maxY display range are within the survey range
        bounds.minRange = Math.max(analysisParams.rangeLimits.getValue().min(), DataUtils
                .getMinRange(ping));
        bounds.maxRange = Math.min(analysisParams.rangeLimits.getValue().max(), DataUtils
                .getMaxRange(ping));

        float aperture = (float) Math.toDegrees(echoConfig.spanY());
        float beamwidth = aperture / echoConfig.getBeamsPerRow();
        // Adding 180 turns the mounting heading around before wrapping, so 270 gives 90. Java's %
        // keeps the sign, so a heading below -180 stays negative.
        float heading = (mountingData.heading.getFloatValue() + 180f) % 360f;
        int minBeam = BeamSelection.getFirstHorizontalBeam(ping);
        int maxBeam = BeamSelection.getLastHorizontalBeam(ping);
        // Beam numbers are treated as 1-based, with bearings counted from the sector's left edge
        // (heading minus half the aperture). Example: a 60 degree aperture over 30 beams with
        // heading 90 gives 60..120 for beams 1..30.
        bounds.minBearing = heading - 0.5f * aperture + (float) (minBeam - 1) * beamwidth;
        bounds.maxBearing = heading - 0.5f * aperture + (float) (maxBeam) * beamwidth;
        // Establish elevation bounds from the vertical beams within the analysis limits
        double beamSeparation = echoConfig.spanX();
        int numBeams = echoConfig.getRowCount();
        double beamSpacing = beamSeparation / (double) numBeams;
        double minAngle = echoConfig.beamXRadians(1) + 0.5d * beamSpacing;
        double maxAngle = echoConfig.beamXRadians(echoConfig.indexOf(0, numBeams - 1)) - 0.5d * beamSpacing;
        // The first included vertical beam is the later of the analysis limit (truncated to int)
        // and the ping's own selection. The result never goes past the edge of beam 1.
        bounds.maxElevation = (float) Math.toDegrees(Math.min(minAngle,
                maxAngle + beamSpacing * (numBeams - Math.max(
                        (int) analysisParams.verticalBeamLimits.getValue().min(),
                        BeamSelection.getFirstVerticalBeam(ping)) + 1)));
        // The result is clamped so it never drops below the edge of the last beam.
        bounds.minElevation = (float) Math.toDegrees(Math.max(maxAngle,
                maxAngle + beamSpacing * (numBeams - Math.min(
                        (int) analysisParams.verticalBeamLimits.getValue().max(),
                        BeamSelection.getLastVerticalBeam(ping)))));

        // Establish min/max water depth extents
        bounds.minDepth = analysisParams.depthLimits.getValue().min();
        bounds.maxDepth = analysisParams.depthLimits.getValue().max();
        PowerData power = ping.getNonNullPowerData();
        if (power != null) {
            float transducerDepth = power.getTransducerDepth();
            // The vertical component of a slant range is R times cos(elevation). The smaller of
            // the near-range and far-range depths is used.
            float tmp = Math.min(
                    transducerDepth
                            - bounds.minRange * (float) Math.cos(Math.toRadians(bounds.minElevation)),
                    transducerDepth
                            - bounds.maxRange * (float) Math.cos(Math.toRadians(bounds.minElevation))
            );
            bounds.minDepth = Math.max(bounds.minDepth, tmp);
            tmp = transducerDepth
                    - bounds.maxRange * (float) Math.cos(Math.toRadians(bounds.maxElevation));
            bounds.maxDepth = Math.min(bounds.maxDepth, tmp);
            // This stays 0 when the ping has no power data, and mergeAll still counts such entries
            // in its average.
            bounds.transducerDepth = power.getTransducerDepth();
        }
        return bounds;

    }

    private void merge(Bounds other) {
        this.minRange = Math.min(this.minRange, other.minRange);
        this.maxRange = Math.max(this.maxRange, other.maxRange);
        this.minBearing = Math.min(this.minBearing, other.minBearing);
        this.maxBearing = Math.max(this.maxBearing, other.maxBearing);
        this.minElevation = Math.min(this.minElevation, other.minElevation);
        this.maxElevation = Math.max(this.maxElevation, other.maxElevation);
        this.minDepth = Math.min(this.minDepth, other.minDepth);
        this.maxDepth = Math.max(this.maxDepth, other.maxDepth);
        // This is only a sum here; mergeAll divides it by the list size afterwards.
        this.transducerDepth += other.transducerDepth;
    }

    /**
     * Merges all bounds into the first element of the list, averaging the transducer depth.
     *
     * @param list list of bounds to be merged.
     * @return the merged bounds, or null if the list is empty.
     */
    static @Nullable Bounds mergeAll(List<Bounds> list) {
        if (list.isEmpty()) {
            return null;
        }
        // The first list element is changed in place and returned; no new object is created.
        Bounds bounds = list.getFirst();
        for (int i = 1; i < list.size(); ++i) {
            bounds.merge(list.get(i));
        }
        bounds.transducerDepth /= list.size();
        return bounds;
    }
}
