/*
 * Maps positions between two omni pings that may differ in sector count, spacing, angle and
 * transducer origin. The constructor precomputes per-sector direction vectors and the source
 * origin's offset from the target origin, both in target range bins, so each mapping is a scale, a
 * shift and a conversion back to target polar coordinates. cellMapping computes exact points only
 * where bisection needs them and interpolates ranges between them.
 */
package no.torteno.beam.transform;

import java.awt.geom.Point2D;
import java.util.function.Function;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.tools.Utils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Transform between the sector grids of two omni pings.
 *
 */
final class SectorTransform extends Transform {

    private final int toSectors;
    private final int maxRanges;
    private final double fromAngle;
    private final double toAngle;
    private final double fromStep;
    private final double toStep;
    private final double relativeScale;
    private final Point2D.Double[] offsets;
    private final double anchorX;
    private final double anchorY;

    SectorTransform(ProfosTransducerParameters params, Ping from, Ping to) {
        int fromSectors = from.getGrid().getColumnCount();
        toSectors = to.getGrid().getColumnCount();
        maxRanges = to.getGrid().getRowCount();
        fromAngle = Math.toRadians(from.getCorrectedAngle());
        toAngle = Math.toRadians(to.getCorrectedAngle());
        double fromMeters = from.getSpacing();
        double toMeters = to.getSpacing();
        // Converts source range bins to target range bins: spacings of 0.5 and 1.0 give 0.5.
        relativeScale = fromMeters / toMeters;
        fromStep = 2 * Math.PI / fromSectors;
        // Unlike fromStep, this is target sectors per radian, so it multiplies an angle instead of
        // dividing it.
        toStep = toSectors / (2 * Math.PI);
        offsets = new Point2D.Double[fromSectors];
        for (int i = 0; i < fromSectors; i++) {
            // Direction to the centre of source sector i, scaled so that multiplying by a source
            // range gives target range bins.
            double angle = (i + 0.5) * fromStep + fromAngle;
            offsets[i] = new Point2D.Double(relativeScale * Math.cos(angle), relativeScale * Math.sin(angle));
        }
        LocalGeoFrame fromFrame = new LocalGeoFrame(params, from);
        LocalGeoFrame toFrame = new LocalGeoFrame(params, to);
        GeoPoint scale = toFrame.getMetersPerDegree();
        GeoPoint fromOrigin = fromFrame.getOrigin();
        GeoPoint toOrigin = toFrame.getOrigin();
        // Source origin minus target origin, converted from degrees to metres with the target
        // frame's scale and then to target range bins.
        anchorX = (fromOrigin.getX() - toOrigin.getX()) * scale.getX() / toMeters;
        anchorY = (fromOrigin.getY() - toOrigin.getY()) * scale.getY() / toMeters;
    }

    @Override
    public PolarPoint transformPolar(PolarPoint pos) {
        double r = pos.range() * relativeScale;
        double a = fromAngle + pos.angle() * fromStep;
        double x = r * Math.cos(a) + anchorX;
        double y = r * Math.sin(a) + anchorY;
        double newR = Utils.hypot(x, y);
        // Java's % keeps the sign of the dividend, so a negative result is shifted up by one full
        // turn.
        double newA = (Math.atan2(y, x) - toAngle) * toStep % toSectors;
        if (newA < 0) {
            newA += toSectors;
        }
        return new PolarPoint(newA, newR);
    }

    @Override
    public @Nullable Cell transformCell(Cell cell) {
        double r = cell.range() + 0.5;
        Point2D.Double offset = offsets[cell.sector()];
        double x = r * offset.x + anchorX;
        double y = r * offset.y + anchorY;
        // Truncation gives the target range bin; the value is never negative, so only the upper
        // bound is checked.
        int newR = (int) Utils.hypot(x, y);
        if (newR >= maxRanges) {
            return null;
        }
        int newA = (int) Math.floor((Math.atan2(y, x) - toAngle) * toStep);
        newA = Utils.mod(newA, toSectors);
        return new Cell(newA, newR);
    }

    @Override
    public Function<Cell, @Nullable Cell> cellMapping(int sector, int minRange, int maxRange) {
        if (minRange == maxRange) {
            return Function.identity();
        }
        // Indexed by source range. The returned function reads only the range of its cell, so it
        // serves only cells of this sector from minRange to maxRange - 1.
        @Nullable Cell[] cells = new Cell[maxRange];
        PolarPoint start = transformPolar(new PolarPoint(sector + 0.5, minRange + 0.5));
        PolarPoint end = transformPolar(new PolarPoint(sector + 0.5, maxRange - 0.5));
        cells[minRange] = toCell(start);
        cells[maxRange - 1] = toCell(end);
        fillRange(cells, sector + 0.5, minRange, start, maxRange - 1, end);
        return cell -> {
            return cells[cell.range()];
        };
    }

    private void fillRange(@Nullable Cell[] cells, double angle, int minRange, PolarPoint startPos, int maxRange, PolarPoint endPos) {
        if (maxRange - minRange <= 1) {
            return;
        }
        // When both ends land in the same target sector, the path is treated as staying there and
        // ranges are interpolated linearly. Otherwise the midpoint is computed exactly and each
        // half is filled the same way. Example: ends at 0 and 8 in different sectors compute 4,
        // then recurse over 0 to 4 and 4 to 8.
        if ((int) startPos.angle() == (int) endPos.angle()) {
            int sector = (int) startPos.angle();
            double stepSize = (endPos.range() - startPos.range()) / (maxRange - minRange);
            for (int i = minRange + 1; i < maxRange; i++) {
                int range = (int) (startPos.range() + (i - minRange) * stepSize);
                cells[i] = range >= maxRanges ? null : new Cell(sector, range);
            }
        } else {
            int midRange = (minRange + maxRange) / 2;
            PolarPoint midPos = transformPolar(new PolarPoint(angle, midRange + 0.5));
            cells[midRange] = toCell(midPos);
            fillRange(cells, angle, minRange, startPos, midRange, midPos);
            fillRange(cells, angle, midRange, midPos, maxRange, endPos);
        }
    }

    private @Nullable Cell toCell(PolarPoint pos) {
        int r = (int) pos.range();
        if (r >= maxRanges) {
            return null;
        }
        return new Cell((int) pos.angle(), r);
    }
}
