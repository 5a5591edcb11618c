/*
 * Detects the seabed in each ping of beam-grid data and adds a per-channel depth datagram for each
 * beam where a bottom is found. The constructor builds one BottomEstimator per transducer from the
 * module's parameters and takes the beam geometry from the ping configuration. processPing
 * estimates a bottom point per beam and can drop depth outliers by the interquartile rule. It can
 * also fit a plane while repeatedly removing residual outliers. Each channel's depth then comes
 * from its beam crossing that plane, or else from its own or its neighbours' estimates.
 */
package no.torteno.promus.bottomdetect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Concrete computation class for bottom detection.
 */
final class BottomDetectionComputation extends SimplePingModuleComputation {

    /**
     * Parameter source; most values are copied into the estimators at construction, while
     * startDetectionRange, upperFan and the boolean switches are read again on every ping.
     */
    private final BottomDetectionModule module;
    /**
     * One estimator per transducer, looked up as channel minus one, so channels are numbered from
     * 1. Each estimator keeps a PeakFinder whose peak set is refilled on every call, so estimators
     * are reused from ping to ping.
     */
    private final List<BottomEstimator> estimators = new ArrayList<>();
    /**
     * Supplies each channel's beam angles, its beam vector at a given range and its grid
     * neighbours.
     */
    private final BeamGridPingItem geometry;

    BottomDetectionComputation(final BottomDetectionModule module,
                               final ComputationContext context,
                               final PingSource source) {
        super(module, context, source);
        this.module = module;
        // Must run after this.module is assigned, because initEstimators reads the parameters
        // through it.
        initEstimators(getPingConfiguration().getRawFileConfiguration());
        this.geometry = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
    }

    /**
     * Builds estimators in transducer order, so index i serves channel i + 1; all get the same
     * parameter values.
     */
    private void initEstimators(RawFileConfiguration rawFileConfig) {
        for (int i = 0; i < rawFileConfig.getTransducerCount(); i++) {
            var tmp = new BottomEstimator(
                    module.logSvThreshold.getFloatValue(),
					module.initialDepthGuess.getFloatValue(),
                    module.pulseWidthDeviation.getFloatValue(),
                    module.stabilityMeasure.getFloatValue(),
                    module.startDetectionRange.getFloatValue());
            estimators.add(tmp);
        }
    }

    /**
     * Tukey fences: sorts a copy of the points by the metric, takes the lower and upper quartile
     * values by index, and returns the channel keys whose value lies strictly outside 1.5
     * interquartile ranges. An empty map gives an empty list; a single point gives zero spread and
     * no outliers.
     */
    @SuppressWarnings("AssignmentToMethodParameter")
    private static List<Integer>
    findOutliers(final Map<Integer, BottomPoint> estimates,
                 final FitMetric fitMetric) {
        final List<BottomPoint> bottomPoints;
        final List<Integer> outliers;
        bottomPoints = new ArrayList<>(estimates.values());
        outliers = new ArrayList<>();
        if (!bottomPoints.isEmpty()) {
            // Sorting the copy leaves the caller's map untouched, so the keys can still be read
            // from it below.
            bottomPoints.sort(comparatorFor(fitMetric));
            // Quartiles are picked by truncated index, e.g. 10 points give q1 = 2 and q3 = 7.
            int q1 = (int) (bottomPoints.size() * .25);
            int q3 = (int) (bottomPoints.size() * .75);
            float q1Val = metricValue(bottomPoints.get(q1), fitMetric);
            float q3Val = metricValue(bottomPoints.get(q3), fitMetric);
            double dQ = q3Val - q1Val;
            double outlierLower = q1Val - dQ * 1.5;
            // Example: quartile values 20 and 24 give dQ = 4 and fences 14 and 30, so only values
            // below 14 or above 30 are outliers.
            double outlierUpper = q3Val + dQ * 1.5;
            Log.global.finer("outlierLow: " + outlierLower + ", "
                    + "outlierHigh: " + outlierUpper);
            for (var entry : estimates.entrySet()) {
                if ((metricValue(entry.getValue(), fitMetric) < outlierLower)
                        || (metricValue(entry.getValue(), fitMetric)
                        > outlierUpper)) {
                    outliers.add(entry.getKey());
                }
            }
        }
        return outliers;
    }

    /**
     * DEPTH reads z and RESIDUAL reads the residual last stored by PlaneFit.fitPlane; FitMetric
     * has only these two constants.
     */
    @SuppressWarnings("PackageVisibleField")
    private static float metricValue(final BottomPoint bottomPoint,
                                     final FitMetric fitMetric) {
        final float metricValue;
        if (fitMetric == FitMetric.DEPTH) {
            metricValue = bottomPoint.getZ();
        } else if (fitMetric == FitMetric.RESIDUAL) {
            metricValue = bottomPoint.getResidual();
        } else {
            metricValue = 0f;
        }
        return metricValue;
    }

    /**
     * Orders points ascending by the chosen metric, matching the values metricValue returns.
     */
    @Nullable
    private static Comparator<BottomPoint>
    comparatorFor(final FitMetric fitMetric) {
        final Comparator<BottomPoint> bpComparator;
        if (fitMetric == FitMetric.DEPTH) {
            bpComparator = (p1, p2) -> Float.compare(p1.getZ(), p2.getZ());
        } else if (fitMetric == FitMetric.RESIDUAL) {
            bpComparator = (p1,
                            p2) -> Float.compare(p1.getResidual(), p2.getResidual());
        } else {
            bpComparator = null;
        }
        return bpComparator;
    }

    /**
     * Three passes: per-beam estimates, optional outlier pruning and plane fitting, then one depth
     * per channel. Nothing is added when the ping has no power data.
     */
    @SuppressWarnings("PackageVisibleField")
    protected void processPing(final Ping ping) {
        List<PowerData> powerDatas = ping.getNonNullPowerDatas()
                .toList();
        Map<Integer, BottomPoint> estimates;
        Map<Integer, BottomPoint>  bottomEstimates;
        // Stays null unless iterativeFit is on; that choice selects the depth source in the last
        // pass.
        PlaneFit bestFitPlane = null;
        estimates = new HashMap<>();
        if (!powerDatas.isEmpty()) {
            // find initial set of bottom estimates.
            for (var pingData : powerDatas) {
                int ch = pingData.getChannel();
                double angle = geometry.beamXRadians(ch);
                double planeY = geometry.beamYRadians(ch);
                // Only beams whose x angle exceeds that of the beam at geometry.indexOf(0,
                // upperFan) are estimated; the others can still get a depth later from the plane
                // or from interpolation.
                if (angle > geometry.beamXRadians(geometry.indexOf(0, module.upperFan.getIntValue()))) {
                    var bottomPoint = estimators.get(ch - 1).estimate(pingData,
                            (float) angle, (float) planeY);
                    // Drops beams with no accepted echo and echoes nearer than
                    // startDetectionRange.
                    if (bottomPoint != null && bottomPoint.getDepth() >= module.startDetectionRange.getFloatValue()) {
                        estimates.put(ch, bottomPoint);
                    }
                }
            }
            // Pruning works on a copy, so the raw estimates stay intact.
            bottomEstimates = new HashMap<>(estimates);
            // remove depth outliers
            if (module.removeDepthOutliers.getBooleanValue()) {
                var depthOutliers = findOutliers(bottomEstimates, FitMetric.DEPTH);
                for (var id : depthOutliers) {
                    bottomEstimates.remove(id);
                }
            }
            // Then iterate between fitting a plane and removing outliers from
            // the residuals...
            if (module.iterativeFit.getBooleanValue()) {
                int iterations = 0;
                // fitPlane also stores each point's residual, which the RESIDUAL outlier search
                // reads, so fitting must come first. With fewer than three points it returns a
                // zero plane and zero residuals, so no outliers are found and the loop ends.
                bestFitPlane = PlaneFit.fitPlane(
                        bottomEstimates.values());
                Log.global.finer("iterations: " + iterations
                        + ", bestFitPlane: " + bestFitPlane);
                List<Integer> residualOutliers = findOutliers(bottomEstimates,
                        FitMetric.RESIDUAL);
                // At most ten refits after the first, each one dropping the current residual
                // outliers.
                while (!residualOutliers.isEmpty() && iterations < 10) {
                    iterations += 1;
                    for (Integer id : residualOutliers) {
                        bottomEstimates.remove(id);
                    }
                    bestFitPlane = PlaneFit.fitPlane(
                            bottomEstimates.values());
                    residualOutliers.clear();
                    residualOutliers = findOutliers(bottomEstimates,
                            FitMetric.RESIDUAL);
                    Log.global.finer("outliers: " + residualOutliers.size()
                            + ", points: " + bottomEstimates.size());
                    Log.global.finer("iterations: " + iterations
                            + ", bestFitPlane: " + bestFitPlane);
                }
            }
            // then set a depth for each channel.
            for (var pd : powerDatas) {
                int ch = pd.getChannel();
                // Written only when foundBottom is set, so the value -1 never reaches a datagram.
                float depth = -1;
                boolean foundBottom = false;
                // 1. Intersect the channel's beam, up to its outer sample,
                // with the fitted plane...
                if (bestFitPlane != null) {
                    // The beam vector out to the range of the channel's last sample.
                    Vec3 beamPoint = geometry.vectorAt(
                            pd.getSampleRange(pd.getCount() - 1), ch);
                    var bottomPoint = intersectPlane(bestFitPlane,
                            beamPoint, Vec3.ZERO);
                    // If the angles are not in the right direction we will not
                    // use this beam.
                    if (bottomPoint.dot(beamPoint) < 0) {
                        continue;
                    }
                    depth = bottomPoint.length();
                    // A crossing beyond the last sampled range is not accepted, so no datagram is
                    // added.
                    if (depth <= pd.getSampleRange(pd.getCount() - 1)) {
                        foundBottom = true;
                    }
                } else // no plane fitted: use the estimate or interpolate.
                {
                    var bottomPoint = bottomEstimates.get(ch);
                    if (bottomPoint != null) {
                        depth = bottomPoint.getDepth();
                        foundBottom = true;
                    } else if (module.doInterpolation.getBooleanValue()) {
                        int adjacentId;
                        Float meanDepth;
                        // get the mean z of the neighbouring estimates.
                        adjacentId = geometry.previousInRow(ch);
                        int nextColId = geometry.nextInRow(ch);
                        int downRowId = geometry.nextRow(ch);
                        int upRowId = geometry.previousRow(ch);
                        List<BottomPoint> neighbourEstimates = new ArrayList<>();
                        neighbourEstimates.add(bottomEstimates.get(adjacentId));
                        neighbourEstimates.add(
                                bottomEstimates.get(nextColId));
                        neighbourEstimates.add(
                                bottomEstimates.get(downRowId));
                        neighbourEstimates.add(
                                bottomEstimates.get(upRowId));
                        meanDepth = 0f;
                        float nPts = 0f;
                        for (BottomPoint est : neighbourEstimates) {
                            if (est != null) {
                                meanDepth += est.getZ();
                                nPts++;
                            }
                        }
                        if (nPts > 0) {
                            meanDepth /= nPts;
                            // Turns the mean z back into a range along this beam, e.g. mean z 50
                            // and a beam angle with cosine 0.5 give depth 100.
                            depth = (float) Math.abs(meanDepth / Math.cos(
                                    geometry.beamXRadians(ch)));
                            foundBottom = true;
                        }
                    }
                }

                if (foundBottom) {
                    var est = new ChannelDepthDatagram(ping.getNTDate(), ch);
                    est.setDepth(depth);
                    // The minimum depth is set to the same value as the depth.
                    est.setMinimumDepth(depth);
                    ping.add(est);
                }
            }
        }
    }

    // Intersect the line through beamDirection and cableRoot with the plane
    // z = slopeX * x + slopeY * y + intercept. If the line is parallel to the
    // plane, beamDirection is returned.
    private static Vec3 intersectPlane(final PlaneFit bestFitPlane,
                                       final Vec3 beamDirection, final Vec3 cableRoot) {
        double a = bestFitPlane.slopeX();
        double b = bestFitPlane.slopeY();
        // c = -1 rewrites z = a*x + b*y + d as a*x + b*y - z + d = 0.
        double c = -1;
        double d = bestFitPlane.intercept();
        Vec3 d2 = beamDirection;
        Vec3 p2 = cableRoot;
        // t is the fraction of (p2 - d2), measured from d2, to the point in
        // the plane
        double t;
        // The plane is a*x + b*y + c*z + d = 0
        double numerator = a * d2.x() + b * d2.y() + c * d2.z() + d;
        double denominator = a * (d2.x() - p2.x()) + b * (d2.y() - p2.y()) + c * (d2.z() - p2.z());
        if (denominator != 0) {
            t = numerator / denominator;
        } else {
            t = 0;
        }
        // Returns d2 + t*(p2 - d2). Example with the plane z = -40, d2 = (0,0,-100) and p2 =
        // origin: numerator 60, denominator 100, t = 0.6, point (0,0,-40).
        return p2.minus(d2).times((float) t).plus(d2);
    }
}
