/*
 * Converts between a ping's polar grid and local Cartesian coordinates. A radius divided by the
 * ping spacing gives a fractional range bin. An angle measured from the ping rotation plus the
 * first sector, divided by the sector step, gives a fractional sector. Cell lookups truncate these
 * fractions, and the reverse direction multiplies them back.
 */
package no.torteno.beam.transform;

import java.awt.geom.Point2D;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.tools.Utils;

import org.jspecify.annotations.Nullable;

/**
 * Converts between polar ping grids and local Cartesian coordinates.
 *
 */
public final class PolarGrid {

    private final int rangeBins;
    private final int sectorCount;
    private final double radialScale;
    private final double angleStep;
    private final double angleOffset;
    private final int fullTurnSectors;

    /**
     * Creates a polar grid from ping geometry.
     *
     * @param ping ping grid source
     */
    public PolarGrid(Ping ping) {
        AngleRange angleRange = ping.getAngleRange();
        this.rangeBins = ping.getGrid().getRowCount();
        this.sectorCount = ping.getGrid().getColumnCount();
        this.radialScale = ping.getSpacing();
        double firstSector = Math.toRadians(angleRange.start());
        double lastSector = Math.toRadians(angleRange.end());
        // Radians per sector: an angle range of -60 to 60 degrees over 120 sectors gives one
        // degree each, and a range that runs backwards gives a negative step.
        angleStep = (lastSector - firstSector) / sectorCount;
        angleOffset = Math.toRadians(ping.getRotation()) + firstSector;
        // Sectors in a full turn, made positive for a negative step; a one degree step gives 360.
        this.fullTurnSectors = Math.abs((int) Math.round(2 * Math.PI / angleStep));
    }

    public @Nullable Cell toCell(Point2D point) {
        int range = rangeIndexOf(point);
        // The radius is never negative, so only the upper bound needs checking.
        if (range >= rangeBins) {
            return null;
        }
        int sector = sectorOf(point);
        if (sector >= sectorCount) {
            return null;
        }
        return new Cell(sector, range);
    }

    public PolarPoint toPolar(Point2D point) {
        double r = radiusOf(point);
        double a = angleOf(point);
        return new PolarPoint(a, r);
    }

    private double radiusOf(Point2D point) {
        return radiusOf(point.getX(), point.getY());
    }

    private double radiusOf(double x, double y) {
        return Utils.hypot(x, y) / radialScale;
    }

    private int rangeIndexOf(Point2D point) {
        return (int) radiusOf(point);
    }

    private double angleOf(Point2D point) {
        return wrappedAngle(point.getX(), point.getY());
    }

    public int sectorOf(Point2D point) {
        return (int) angleOf(point);
    }

    private double wrappedAngle(double x, double y) {
        double angle = Math.atan2(y, x);
        angle = (angle - angleOffset) / angleStep;
        // Reduces the fractional sector modulo a full turn of sectors; toCell then rejects any
        // result at or past sectorCount.
        angle = Utils.mod(angle, fullTurnSectors);
        return angle;
    }

    public Point2D cellCenter(Cell cell) {
        // Adding 0.5 picks the cell centre rather than its corner.
        double r = cell.range() + 0.5;
        double a = cell.sector() + 0.5;
        return fromPolar(r, a);
    }

    public Point2D toPoint(PolarPoint point) {
        return fromPolar(point.range(), point.angle());
    }

    private Point2D fromPolar(double r, double a) {
        r = r * radialScale;
        a = a * angleStep + angleOffset;
        return new Point2D.Double(r * Math.cos(a), r * Math.sin(a));
    }

}
