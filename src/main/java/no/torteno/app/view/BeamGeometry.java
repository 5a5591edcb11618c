/*
 * Builds, measures and rasterizes beam masks whose compact index arrays hold start and end sample
 * indexes in pairs, as every loop here reads them two at a time. Strokes enter through
 * maskAlongLine or fillAlongLine, which convert pixel endpoints to cell units and call circleRange
 * per beam to find the samples near the stroke. The measuring, overlap and raster methods only
 * read masks, and the class holds no state.
 */
package no.torteno.app.view;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.beam.transform.Transform;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.overlay.AbstractView2D;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.tools.Utils;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;

import org.jspecify.annotations.Nullable;

/**
 * Utilities for building and measuring beam-cell masks and planar mask geometry.
 *
 * <p>
 * Beam masks store compact slices per beam. The methods in this class build masks from mouse strokes, estimate mask
 * widths, compute areas and bounds, test masks for overlap and fill byte rasters from masks.
 */
public final class BeamGeometry {

    private BeamGeometry() {}

    /**
     * Every beam gets the full range 0 to sampleCount, so all samples are selected.
     */
    public static BeamMaskSet createBeamMask(final Ping ping) {
        final BeamMaskSet result = new BeamMaskSet(ping);
        for (int beam = 0; beam < result.getBeamCount(); beam++) {
            result.maskAt(beam).add(0, result.getSampleCount());
        }

        return result;
    }

    @Nullable
    public static BeamMaskSet maskAlongLine(final AbstractView2D overlay, final Point2D fromPixel, final Point2D toPixel, final double width) {
        final Ping ping = overlay.getCurrentFrame();
        if (ping == null) {
            return null;
        }

        final BeamMaskSet result = new BeamMaskSet(ping);
        fillAlongLine(overlay, result, fromPixel, toPixel, width);
        return result;
    }

    /**
     * Adds the cells within width pixels of the stroke to mask without clearing earlier ones;
     * nothing happens when the overlay has no current ping.
     */
    public static void fillAlongLine(
            final AbstractView2D overlay,
            final BeamMaskSet mask,
            final Point2D fromPixel,
            final Point2D toPixel,
            final double width) {
        final Ping ping = overlay.getCurrentFrame();
        if (ping == null) {
            return;
        }

        final double bias = Math.toRadians(ping.getRotation());
        final double cellSize = ping.getSpacing();
        // Stroke radius in sample cells; the endpoints below are divided by the spacing too, so
        // circleRange can compare them directly with sample indexes.
        final double r = width * overlay.getWorldPerPixelScale() / cellSize;

        final Point2D fromWorld = overlay.pixelToWorld(fromPixel);
        final Point2D toWorld = overlay.pixelToWorld(toPixel);
        final double dx = (toWorld.getX() - fromWorld.getX()) / cellSize;
        final double dy = (toWorld.getY() - fromWorld.getY()) / cellSize;

        final double x = fromWorld.getX() / cellSize;
        final double y = fromWorld.getY() / cellSize;

        final AngleRange angleRange = ping.getAngleRange();
        double minBeamAngle = Math.toRadians(angleRange.getEnd());
        double maxBeamAngle = Math.toRadians(angleRange.getStart());
        final int n = mask.getBeamCount();
        // E.g. start −60°, end 60° and 120 beams give a 1° step, so beam i points at −60° + i°
        // plus the ping rotation.
        final double step = (minBeamAngle - maxBeamAngle) / n;
        final FloatRange[] intervals = new FloatRange[n];
        for (int i = 0; i < n; i++) {
            final double beamAngle = maxBeamAngle + bias + i * step;
            intervals[i] = circleRange(Math.cos(beamAngle), Math.sin(beamAngle), dx, dy, x, y, r);
        }

        final FloatRange[] intervals2 = new FloatRange[n];
        for (int i = 0; i < n; i++) {
            // Each beam also takes its next neighbour's interval, so strokes between two beam
            // lines still mark cells; the modulo gives the last beam the interval of beam 0.
            intervals2[i] = intervals[i].union(intervals[(i + 1) % n]);
        }

        // The sector holding each endpoint also gets the range measured along the direction from
        // the origin to that point.
        accumulateRange(overlay, intervals2, fromWorld, dx, dy, x, y, r);
        accumulateRange(overlay, intervals2, toWorld, dx, dy, x, y, r);

        final FloatRange activeRange = FloatRange.of(0, mask.getSampleCount());
        for (int i = 0; i < n; i++) {
            final FloatRange beamRange = intervals2[i];
            if (beamRange.intersects(activeRange)) {
                markRange(mask.maskAt(i), beamRange);
            }
        }
    }

    /**
     * Skips points at the origin, which have no direction, overlays without a geo converter, and
     * sector numbers at or past the array length.
     */
    private static void accumulateRange(
            final AbstractView2D overlay,
            final FloatRange[] beamRanges,
            final Point2D worldPoint,
            final double dx,
            final double dy,
            final double x,
            final double y,
            final double r) {
        final double length = Utils.hypot(worldPoint.getX(), worldPoint.getY());
        if (length == 0) {
            return;
        }
        final FloatRange pointRange = circleRange(worldPoint.getX() / length, worldPoint.getY() / length, dx, dy, x, y, r);
        final PolarGrid geoConverter = overlay.getGeoConverter();
        if (geoConverter == null) {
            return;
        }
        final int beamNo = geoConverter.sectorOf(worldPoint);
        if (beamNo < beamRanges.length) {
            beamRanges[beamNo] = beamRanges[beamNo].union(pointRange);
        }
    }

    /**
     * Floor of min up to one past floor of max, clamped to 0..size with an exclusive end, as
     * fillBytes reads slices; e.g. 9.0..11.0 adds (9, 12), which covers samples 9 to 11.
     */
    private static void markRange(final BeamMask beamMask, final FloatRange range) {
        beamMask.add(
                Math.max(0, (int) Math.floor(range.min())),
                Math.min(beamMask.size(), (int) Math.floor(range.max()) + 1));
    }

    /**
     * Finds distances s along beam (cos, sin) near the stroke (x, y) + t·(dx, dy), t in 0..1, in
     * cell units, by cutting the beam with circles of radius r around two stroke points. The
     * stroke's offset from the beam line is dy2·t − x0 and its position along it is x_base +
     * xDy·t. E.g. beam along +x, stroke from (10, −2) with direction (0, 4), r = 1: x0 = 2, dy2 =
     * 4, xDy = 0, so t = 0.5, offset 0, half-chord 1, result 9..11.
     */
    static FloatRange circleRange(
            final double cos,
            final double sin,
            final double dx,
            final double dy,
            final double x,
            final double y,
            final double r) {
        final double x0 = sin * x - cos * y;
        final double dy2 = cos * dy - sin * dx;
        final double xDy = cos * dx + sin * dy;

        double t_min, t_max;

        // The stroke might be parallel to the beam.
        // In that case, we limit the solution to the finite
        // area between 0 and 1
        if (dy2 == 0) {
            t_min = 0;
            t_max = 1;
        } else {
            // t_min and t_max are where the offset equals −nx and +nx, clamped to the segment;
            // they swap when dy2 is negative, which the final min and max absorb.
            final double nx = xDy * r / Utils.hypot(dx, dy);
            t_min = Math.clamp((x0 - nx) / dy2, 0, 1);
            t_max = Math.clamp((x0 + nx) / dy2, 0, 1);
        }

        final double rSq = r * r;
        final double y_min = rSq - Utils.sq(dy2 * t_min - x0), y_max = rSq - Utils.sq(dy2 * t_max - x0);
        if (y_min < 0 || y_max < 0) {
            // No solution, the beam does not come within the stroke's radius.
            return FloatRange.EMPTY_RANGE;
        }

        final double y_min_sqrt = Math.sqrt(y_min), y_max_sqrt = Math.sqrt(y_max);
        final double x_base = cos * x + sin * y;
        // Each end is then widened by its circle's half-chord, sqrt(r² − offset²).
        final double beam_min = x_base + xDy * t_min, beam_max = x_base + xDy * t_max;

        return FloatRange.of(
                Math.min(beam_min - y_min_sqrt, beam_max - y_max_sqrt),
                Math.max(beam_min + y_min_sqrt, beam_max + y_max_sqrt));
    }

    /**
     * Returns the arc length of one column at the masks' mean mid-range distance, times n − 1,
     * over the widest beam extent minus one arcWidth. Each non-null mask needs at least one index;
     * with none, n is 0 and the result is NaN. E.g. arcWidth 0.5 and beams 10..20 and 12..22 give
     * width 5 and mean distance 8.
     */
    public static double meanWidth(final BeamMaskSet beamMaskSet, final Ping ping) {
        final float arcWidth = ping.getGrid().getResolution();
        double width = 0;
        double runningSum = 0;
        int n = 0;
        for (final BeamMask beamMask : beamMaskSet.getMasks()) {
            if (beamMask == null) {
                continue;
            }

            final int[] slices = beamMask.getCompactBeamMask().getIndexes();
            final int min = slices[0];
            final int max = slices[slices.length - 1];
            width = Math.max(width, arcWidth * (max - min));
            runningSum += (max + min) * arcWidth / 2.0;
            n++;
        }

        final double distanceToMask = runningSum / n;

        final AngleRange angleRange = ping.getAngleRange();
        final double segmentDegrees = angleRange.getEnd() - angleRange.getStart();
        final double totalDistance =
                Math.abs(Math.toRadians(segmentDegrees)) / ping.getGrid().getColumnCount() * distanceToMask;

        return (totalDistance * (n - 1)) / (width - arcWidth);
    }

    /**
     * Sums annular sectors, ½·θ·(R² − r²), with θ the angular span over the beam count and radii
     * as indexes times the spacing. E.g. 120°, 120 beams, spacing 0.1, one slice 10..20: sum 300,
     * area ½ · 2.094 · 0.01 · 300 / 120 ≈ 0.0262.
     */
    public static double areaOf(final BeamMaskSet beamMaskSet, final Ping ping) {
        long sum = 0;
        for (int b = 0; b < beamMaskSet.getMasks().length; b++) {
            final BeamMask beamMask = beamMaskSet.getMasks()[b];
            if (beamMask == null) {
                continue;
            }

            final int[] slices = beamMask.getCompactBeamMask().getIndexes();

            // Sum the difference of squared end and start index of every slice
            for (int s = 0; s < slices.length; ) {
                // Widening to long keeps squares of indexes above 46340 from overflowing int.
                long minX = (long) slices[s++];
                long maxX = (long) slices[s++];
                sum += maxX * maxX - minX * minX;
            }
        }

        final double l = ping.getSpacing();
        final AngleRange beamSpan = ping.getAngleRange();
        final double segmentDegess = beamSpan.getEnd() - beamSpan.getStart();
        final double areaFactor = Math.abs(Math.toRadians(segmentDegess)) * l * l;

        return 0.5 * areaFactor * sum / beamMaskSet.getBeamCount();
    }

    /**
     * Bounds the planar corners of each slice, at beam edges beam and beam + 1 and at its start
     * and end index, as converted by a PolarGrid for the ping; only these corner points are
     * measured.
     */
    public static Rectangle2D boundsOf(final BeamMaskSet beamMaskSet, final Ping ping) {
        final PolarGrid geoConv = new PolarGrid(ping);
        final FloatRangeBuilder frx = new FloatRangeBuilder();
        final FloatRangeBuilder fry = new FloatRangeBuilder();

        for (int beam = 0; beam < beamMaskSet.getMasks().length; beam++) {
            final BeamMask beamMask = beamMaskSet.getMasks()[beam];
            if (beamMask == null) {
                continue;
            }

            final int[] indexes = beamMask.getCompactBeamMask().getIndexes();
            for (int i = 0; i < indexes.length; ) {
                final int cellIndexFrom = indexes[i++];
                final int cellIndexTo = indexes[i++];
                for (final Point2D corner : new Point2D[] {
                    geoConv.toPoint(new PolarPoint(beam, cellIndexFrom)),
                    geoConv.toPoint(new PolarPoint(beam, cellIndexTo)),
                    geoConv.toPoint(new PolarPoint(beam + 1, cellIndexFrom)),
                    geoConv.toPoint(new PolarPoint(beam + 1, cellIndexTo))
                }) {
                    frx.expand(corner.getX());
                    fry.expand(corner.getY());
                }
            }
        }

        final FloatRange rx = frx.toFloatRange();
        final FloatRange ry = fry.toFloatRange();

        return new Rectangle2D.Double(rx.min(), ry.min(), rx.getSize(), ry.getSize());
    }

    /**
     * Maps each covered sample through indexLookup and returns true at the first mapped cell
     * inside otherBeamMaskSet, skipping null mappings; cost grows with the number of covered
     * samples.
     */
    public static boolean anyHit(final BeamMaskSet beamMaskSet, final Transform indexLookup, final BeamMaskSet otherBeamMaskSet) {
        for (int beam = 0; beam < beamMaskSet.getMasks().length; beam++) {
            final BeamMask beamMask = beamMaskSet.getMasks()[beam];
            if (beamMask == null) {
                continue;
            }

            final int[] slices = beamMask.getCompactBeamMask().getIndexes();
            for (int i = 0; i < slices.length; ) {
                final int begin = slices[i++];
                final int end = slices[i++];
                for (int sample = begin; sample < end; sample++) {
                    final Cell mapped = indexLookup.transformCell(new Cell(beam, sample));
                    if ((mapped != null) && otherBeamMaskSet.containsCell(mapped)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Fills a beam-major raster where sample s of beam b sits at b · sampleCount + s; e.g. with
     * 500 samples, beam 2's slice 10..20 fills bytes 1010 to 1019. Other bytes keep their values.
     */
    public static void fillBytes(final BeamMaskSet beamMaskSet, final byte[] bytes, final byte value) {
        final int n = beamMaskSet.getSampleCount();
        final @Nullable BeamMask[] beamMasks = beamMaskSet.getMasks();
        for (int b = 0; b < beamMasks.length; b++) {
            final BeamMask beamMask = beamMasks[b];
            if (beamMask != null) {
                final int beamOffset = b * n;

                final int[] slices = beamMask.getCompactBeamMask().getIndexes();
                for (int s = 0; s < slices.length; ) {
                    final int from = slices[s++];
                    final int to = slices[s++];
                    Arrays.fill(bytes, beamOffset + from, beamOffset + to, value);
                }
            }
        }
    }
}
