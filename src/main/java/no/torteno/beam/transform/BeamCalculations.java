/*
 * Static, stateless helpers for beam calibration: tilt trigonometry and transducer height, speed
 * between the pings of neighbouring files, flattening a data file set into one file sequence,
 * statistics over masked beam samples, and two loss formulas. medianProfile yields a gap-filled
 * SampledProfile indexed by absolute range bin, which is the kind of reference dbDifference
 * compares masked samples against. beamQuantile and dbDifference walk the same compact mask spans.
 */
package no.torteno.beam.transform;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.formats.missing.MissingSegmentData;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.util.KoronaUtils;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Direction;
import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarFile;
import no.torteno.echo.ping.idx.IdxSegmentData;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.echo.netcdf.raw.NetcdfSegmentData;
import no.torteno.raw1.channel.SegmentPingSource;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.math.Median;
import no.torteno.tools.math.QuickSelect;

/**
 * Shared signal and geometry calculations for beam calibration.
 *
 */
public final class BeamCalculations {

    /**
     * Beam type name for omni beams.
     */
    public static final String OMNI_TYPE = "omni";

    /**
     * Beam type name for vertical beams.
     */
    public static final String VERTICAL_TYPE = "vertical";

    /**
     * Beam type name for pencil beams.
     */
    public static final String PENCIL_TYPE = "pencil";

    /**
     * Default spacing value.
     */
    public static final float DEFAULT_SPACING = 3f;

    private BeamCalculations() {}

    /**
     * Cosine of the transducer tilt.
     */
    public static double cosTilt(Ping ping) {
        double angle = Math.toRadians(-ping.getPositionInfo().getTilt());
        return Math.cos(angle);
    }

    /**
     * Tangent of the transducer tilt.
     */
    public static double tanTilt(Ping ping) {
        // The negation flips the sign of the tangent, so a tilt of 10 degrees gives about -0.176.
        double angle = Math.toRadians(-ping.getPositionInfo().getTilt());
        return Math.tan(angle);
    }

    /**
     * Absolute height of a local point from the transducer depth offset and the tilt.
     */
    public static double heightAt(Point2D local, Ping ping, ProfosTransducerParameters transducer) {
        double distance = Utils.hypot(local.getX(), local.getY());
        double heightAbsolute = transducer.depthOffset.getFloatValue() + distance * tanTilt(ping);
        // Example: a depth offset of 5, a distance of 100 and a tilt of 10 degrees give 5 - 17.6 =
        // -12.6, which is returned as 12.6.
        return heightAbsolute < 0 ? -heightAbsolute : heightAbsolute;
    }

    /**
     * Estimates vessel speed over ground from the pings of the neighbouring files.
     */
    public static double groundSpeed(SonarFile file, PingNavigator navigator) {
        // If the file has no neighbour in a direction, its own ping is used. With no neighbours at
        // all, both pings are the same and the time below is zero.
        Ping prev = segmentAt(file, navigator, Direction.BACKWARD);
        Ping next = segmentAt(file, navigator, Direction.FORWARD);
        double distance = Earth.getApproximateDistance(prev.getPosition().getPosition(), next.getPosition().getPosition());
        // NT times count 100-nanosecond ticks, so dividing by 10^7 gives seconds and the result is
        // distance per second.
        double time = (next.getNtTime() - prev.getNtTime()) / 10_000_000d;
        return distance / time;
    }

    private static Ping segmentAt(SonarFile file, PingNavigator navigator, Direction type) {
        SonarFile neighbor = navigator.getNeighbor(file, type);
        if (neighbor == null) {
            neighbor = file;
        }
        return navigator.getPing(neighbor);
    }

    /**
     * Flattens the files of a data file set into one file sequence.
     */
    public static FileSequence toBoundingBox(DataFileSet dataSet) {
        // Each data file contributes its segments in order, and files with missing segment data
        // add nothing.
        List<SonarFile> files = dataSet.getDataFiles().stream()
                .<SonarFile>flatMap(file -> segmentsIn(file, file.getSegmentData()).stream())
                .toList();
        return new FileSequence(files);
    }

    private static List<? extends SonarFile> segmentsIn(DataFile file, SegmentData segmentData) {
        // NetCDF data gives its beams, IDX data its segment files and missing data nothing. Any
        // other type gets ping records from the file's segment handle. A null segmentData throws
        // NullPointerException.
        return switch (segmentData) {
            case NetcdfSegmentData segment -> segment.getBeams();
            case IdxSegmentData segment -> segment.getSegmentFiles();
            case MissingSegmentData missing -> List.of();
            default -> new SegmentPingSource(file.getSegmentHandle(), segmentData).createPingRecords();
        };
    }

    /**
     * Computes the median value per range bin over the cells accepted by the mask, with gaps filled.
     */
    public static SampledProfile medianProfile(Ping template, ProfosTransducerParameters transducer) {
        MaskBuilder mask = new MaskBuilder(template, transducer);
        int rangeBins = template.getGrid().getRowCount();
        // start is the first index at or past the blind zone. end, exclusive, is the last whole
        // index within the sampling range, clamped to at least start so the length is never
        // negative. Example: indexes 4.2 and 99.7 over 200 rows give start 5, end 99 and 94 bins.
        int start = Math.clamp((int) Math.ceil(template.getGrid().distanceToIndex(transducer.blindZone.getFloatValue())), 0, rangeBins);
        int end = Math.clamp((int) Math.floor(template.getGrid().distanceToIndex(transducer.samplingRange.getFloatValue())), start, rangeBins);
        FloatGrid values = template.getGrid().getValues();
        float[] output = new float[end - start];
        int sectorCount = template.getGrid().getColumnCount();
        // Reused for every range bin; only its first count entries, the sectors the mask accepts
        // in that bin, go to the median.
        float[] scratch = new float[sectorCount];
        for (int range = start; range < end; range++) {
            int count = 0;
            for (int sector = 0; sector < sectorCount; sector++) {
                if (mask.contains(sector, range)) {
                    scratch[count++] = values.valueAt(sector, range);
                }
            }
            // A bin with no accepted sector is marked NaN here and filled later by fillGaps.
            output[range - start] = count == 0 ? Float.NaN : Median.quickSelect(scratch, 0, count);
        }
        fillGaps(output);
        return new SampledProfile(start, output);
    }

    /**
     * Replaces non-finite entries in place. Leading ones take the first finite value, each
     * interior run goes to ArrayMath.interpolate with its bracketing finite indexes, and trailing
     * ones take the last finite value; with no finite value nothing changes. Example: [NaN, 2,
     * NaN, NaN, 8, NaN] fills index 0 with 2, interpolates between 1 and 4, and sets index 5 to 8.
     */
    private static void fillGaps(float[] values) {
        int start = findValid(values, 0, true);
        if (start == -1) {
            return;
        }
        Arrays.fill(values, 0, start, values[start]);
        int end;
        for (; ; ) {
            end = findValid(values, start + 1, false);
            if (end == -1) {
                return;
            }
            start = findValid(values, end + 1, true);
            if (start == -1) {
                break;
            }
            ArrayMath.interpolate(values, end - 1, start);
        }
        Arrays.fill(values, end, values.length, values[end - 1]);
    }

    /**
     * Returns the first index from start whose finiteness matches valid, or -1; a start at or past
     * the end returns -1.
     */
    private static int findValid(float[] values, int start, boolean valid) {
        for (int i = start; i < values.length; i++) {
            boolean test = !(Float.isInfinite(values[i]) || Float.isNaN(values[i]));
            if (test == valid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calculates the given quantile of the masked beam samples.
     */
    public static float beamQuantile(Ping ping, BeamMaskSet maskSet, double fraction) {
        float[] values = new float[maskSet.getBeamCount() * maskSet.getSampleCount()];
        int index = 0;
        for (int i = 0; i < maskSet.getBeamCount(); i++) {
            BeamMask mask = maskSet.getMaskOrNull(i);
            if (mask == null) {
                continue;
            }
            float[] row = ping.getGrid().getValues().getRow(i);
            int[] indexes = mask.getCompactBeamMask().getIndexes();
            // The compact mask lists pairs of a start and an exclusive stop index, and each span
            // is copied contiguously.
            for (int j = 0; j < indexes.length; ) {
                int start = indexes[j++];
                int length = indexes[j++] - start;
                System.arraycopy(row, start, values, index, length);
                index += length;
            }
        }
        // The rank is the fraction of the last filled position, rounded: 101 samples with fraction
        // 0.9 give rank round(90) = 90.
        int target = (int) Math.round((index - 1) * fraction);
        return QuickSelect.get(values, target, 0, index);
    }

    /**
     * Calculates the range-squared weighted dB difference between the masked samples and a reference profile.
     */
    public static double dbDifference(Ping ping, BeamMaskSet maskSet, SampledProfile reference) {
        int end = reference.end();
        double total = 0;
        double refTotal = 0;
        long count = 0;
        for (int i = 0; i < maskSet.getBeamCount(); i++) {
            BeamMask mask = maskSet.getMaskOrNull(i);
            if (mask == null) {
                continue;
            }
            float[] row = ping.getGrid().getValues().getRow(i);
            int[] indexes = mask.getCompactBeamMask().getIndexes();
            for (int j = 0; j < indexes.length; ) {
                int start = indexes[j++];
                // Stops are clipped to the end of the reference so reference.valueAt stays inside
                // its samples.
                int stop = Math.min(indexes[j++], end);
                for (int k = start; k < stop; k++) {
                    // Weighting by the squared range bin makes far samples count more: bin 20
                    // weighs 400 against 100 for bin 10, and bin 0 weighs nothing.
                    double scale = k * k;
                    total += scale * KoronaUtils.fromDB(row[k]);
                    refTotal += scale * KoronaUtils.fromDB(reference.valueAt(k));
                    count++;
                }
            }
        }
        return KoronaUtils.toDB(total / count) - KoronaUtils.toDB(refTotal / count);
    }

    /**
     * Builds a loss curve from a logarithmic and a linear distance term, clamped at zero.
     */
    public static float[] attenuationCurve(int distanceCount, double distanceStep, double distancePower, double alpha) {
        final double invariable = 2 * alpha;
        float[] curve = new float[distanceCount];
        for (int i = 0; i < curve.length; i++) {
            final double distance = i * distanceStep;
            final double variable = distancePower * Math.log10(distance);
            // At index 0, log10(0) is negative infinity, so a positive distancePower clamps that
            // entry to 0. Example: step 1, power 20 and alpha 0.01 give 20 * 1 + 0.02 * 10 = 20.2
            // at index 10.
            curve[i] = (float) Math.max(0, variable + invariable * distance);
        }
        return curve;
    }

    /**
     * Calculates an empirical loss value from two parameters.
     */
    public static double lossAt(double k, double d) {
        return 3_690_000 / k - 53_900_000_000d / (k * k) - 0.00649 / d - 43.2;
    }

}
