/*
 * Projects the beams of every ping in a school mask onto the grid's horizontal plane and records,
 * per cell, which range of each channel's samples lies inside it. addPings transforms each beam's
 * start and far end into world coordinates. addSegments then asks findCellCrossings for the cells
 * the projected beam passes and keeps a PingSample for each crossing that overlaps the beam mask.
 * addSample collects these samples per cell in samplesByCell. After all pings the lists are handed
 * to their cells, and flushCells later flushes the same cells.
 */
package no.torteno.promus.lsss.grid;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;
import no.privenix.lsss.api.util.GeoPoint;

public final class RouteGrid extends GeoGrid {

    /**
     * Filled by addSample and read by addPings and flushCells; nothing here removes entries.
     */
    private final Map<Cell, List<PingSample>> samplesByCell = new HashMap();

    public RouteGrid(GeoPoint originCoordinate, int columns, int rows, double cellWidth, double cellHeight, double cellDepth, float sampleScale, TransducerPose settings) {
        super(originCoordinate, columns, rows, cellWidth, cellHeight, cellDepth, sampleScale, settings);
    }

    public void addPings(SchoolMask school, RangeSet<PingIndex> missingPings) {

        // Set before the configuration check, so the duration is kept even when no beam
        // configuration exists and no samples are added.
        this.duration = computeDuration(school);

        BeamGridPingItem beamConfig = school.getDataFileSet().getConfigurationItem(BeamGridPingItem.class);
        if (beamConfig == null) {
            return;
        }
        // consider every ping in the school mask
        for (PingBeamMask beamMaskSet : school.getMasks()) {
            
            // Pings listed as missing are skipped, as are those for which no Ping is found at the
            // mask's NtDate.
            if (missingPings.contains(school.findPingIndex(beamMaskSet.getNtDate()))) {
                continue;
            }
            Ping ping = school.getPingAtNtDate(beamMaskSet.getNtDate());

            if (ping == null) {
                continue;
            }

            TRS trs = settings.computeWorldTransform(ping);
            long pingNumber = ping.getPingNumber();
            Vec3 o = trs.transformPoint(Vec3.ZERO);

            // look at each channel in the ping data
            for (ChannelData channel : ping.getChannelDatas()) {
                if (channel == null) {
                    continue;
                }
                PowerData powerData = channel.getPowerData();
                int channelId = powerData.getChannel();
                if (!beamMaskSet.hasBeamMask(channelId)) {
                    continue;
                }
                Vec3 beamDirection = beamConfig.directionOf(channelId);
                // get the channel's farthest sample point
                float dist = powerData.getSampleRange(powerData.getCount());
                Vec3 farPoint = trs.transformPoint(beamDirection.times(dist));
                // Vertical drop from the transducer to the far point, positive for a downward
                // beam.
                double dz = o.z() - farPoint.z();

                // Horizontal and vertical distance per sample: with dist 100 m, dz 60 m and 400
                // samples, the horizontal run is 80 m, giving 0.2 m per sample, and each sample
                // drops 0.15 m.
                double sampleDistance = Math.sqrt(dist * dist - dz * dz) / (double) powerData.getCount();
                double sampleDepth = dz / (double) powerData.getCount();

                BeamMask beamMask = beamMaskSet.peekBeamMask(channelId);
                addSegments(pingNumber, powerData, beamMask, o, farPoint, sampleDistance, sampleDepth);
            }
        }
        // distribute the gathered samples per cell
        for (Entry<Cell, List<PingSample>> entry : samplesByCell.entrySet()) {
            entry.getKey().addPings(entry.getValue());
        }

    }

    
    
    /**
     * Angle of the segment from the vertical in radians, taken as atan of horizontal length over
     * depth. A flat segment gives pi/2 and a zero-length one gives 0. For example, h 80 and d 60
     * give atan(4/3), about 0.93 rad; an upward segment (d below 0) gives a negative angle.
     */
    private static double computeAngle(Vec3 a , Vec3 b) {
        
        Vec3 aToB = b.minus(a);
        double alpha;
        
        // down-hypotenuse
        double h = Math.sqrt(aToB.x() * aToB.x() + aToB.y() * aToB.y());
        
        // depth 
        double d = -aToB.z();
        
        if (d == 0) {  // average angle is 90 degrees
            alpha = 0;
            if (h > 0) {
                alpha = Math.PI/2;
            }
        }
        else {
            alpha = d < 0 ? Math.atan(h /d) : Math.atan(h/d);
        }
        return alpha;
        
    }
    
    /**
     * Finds the cells the horizontal projection of the beam crosses. For each crossing, it stores
     * at most one PingSample in that cell, and only when some masked pair overlaps the crossing's
     * index range.
     */
    private void addSegments(long pingNumber, PowerData powerData, BeamMask channelMask, Vec3 beamStart, Vec3 beamEnd, double sampleDistance, double sampleDepth) {
        
        Vec3 beamEndToStart = beamEnd.minus(beamStart);
        Vec3 beamDirection = beamEndToStart.unit();
        Point2D a = new Point2D.Double(beamStart.x(), beamStart.y());
        Point2D b = new Point2D.Double(beamEnd.x(), beamEnd.y());
        List<Crossing> crossings = findCellCrossings(a, b, sampleDistance, powerData.getCount());

        float angle = (float) computeAngle(beamStart, beamEnd);
        
        // figure out if at least one box has a sample
        for (Crossing crossing : crossings) {
            IntRange range = crossing.indexRange();
            var compactBeamMask = channelMask.getCompactBeamMask();
            int[] maskIndices = compactBeamMask.getIndexes();
            // indices must be organized in pairs, start from begin
            for (int i = 0; i < maskIndices.length;) {
                int from = range.clamp(maskIndices[i++]);
                int to = range.clamp(maskIndices[i++]);                
                if (from < to) {

                    // only count this if we have mask that isn't fully out of range
                    float depth = -beamStart.plus(beamDirection.times(crossing.indexRange().begin() * powerData.getSampleDistance())).z();
                    Cell cell = getOrCreateCell(crossing.cellX(), crossing.cellY());
                    PingSample bs = new PingSample(pingNumber, crossing.indexRange(), powerData, channelMask, depth, (float) sampleDepth, angle);

                    addSample(cell, bs);
                    // One overlapping pair is enough; the sample stores the whole crossing range
                    // and the mask, not just the overlap.
                    break;
                }
            }
        }
    }


    /**
     * Returns the cells a horizontal segment passes, each with the beam sample indexes inside it.
     * Grid-line crossings are gathered into a map sorted by sample index, with points stored in
     * cell units. The segment's ends are added at index 0 and at sampleCount when they lie inside
     * the grid. Each consecutive pair of points then bounds one crossing.
     */
    public List<Crossing> findCellCrossings(Point2D from, Point2D to, double sampleDistance, int sampleCount) {
        // Squared length of the segment, which bounds how far ahead a crossing may lie.
        double lenghtSquared = to.distanceSq(from);
        Vec3 direction = new Vec3((float) (to.getX() - from.getX()), (float) (to.getY() - from.getY()), 0).unit();
        Line2D.Double beam = new Line2D.Double(from, to);
        NavigableMap<Integer, Point2D.Double> pointsByBeamIndex = new TreeMap();

        // find horizontal grid crossings
        
        Range<Double> xRange;
        // With a negative cell width the grid lies toward negative x, so the range runs from
        // columns times cellWidth up to 0.1; in both cases the upper end gets a 0.1 margin.
        if (this.cellWidth >= 0) {
            xRange = new DefaultRange(0d, columns * cellWidth + 0.1);
        } else {
            xRange = new DefaultRange( columns * cellWidth, 0.1d);
        }
        collectHorizontalCrossings(from, sampleDistance, lenghtSquared, direction, beam, pointsByBeamIndex, xRange);

        // find vertial grid crossings
        Range<Double> yRange;
        if (this.cellHeight >= 0) {
            yRange = new DefaultRange(0d, rows * cellHeight + 0.1);
        } else {
            yRange = new DefaultRange( rows * cellHeight, 0.1d);
        }
        collectVerticalCrossings(from, sampleDistance, lenghtSquared, direction, beam, pointsByBeamIndex, yRange);

        // add any point inside the cells
        
        if (xRange.contains(from.getX()) && yRange.contains(from.getY())) {
            // Put after the crossings, so the start overwrites any crossing that truncated to
            // index 0; the end likewise overwrites one at sampleCount.
            pointsByBeamIndex.put(0, new Point2D.Double(from.getX() / cellWidth, from.getY() / cellHeight));
        }
        if (xRange.contains(to.getX()) && yRange.contains(to.getY())) {
            pointsByBeamIndex.put(sampleCount, new Point2D.Double(to.getX() / cellWidth, to.getY() / cellHeight));
        }
        // construct the resulting list of boxes traversed

        List<Crossing> crossings = new ArrayList();

        Entry<Integer, Point2D.Double> prevEntry = null;

        // scan the list of crossings
        for (Entry<Integer, Point2D.Double> entry : pointsByBeamIndex.entrySet()) {

            if (prevEntry != null) {
                // find location of midpoint of the intersection between two crossings
                Point2D thisCrossing = entry.getValue();
                Point2D prevCrossing = prevEntry.getValue();
                // Midpoint truncated toward zero to a cell index. For example, (0.5, 0.5) at index
                // 0 and (1.0, 0.5) at index 5 give cell (0, 0) with samples 0 to 5. Then (1.0,
                // 0.5) to (1.5, 0.5) at index 10 gives cell (1, 0) with samples 5 to 10.
                int lonIndex = (int) (0.5 * (thisCrossing.getX() + prevCrossing.getX()));
                int latIndex = (int) (0.5 * (thisCrossing.getY() + prevCrossing.getY()));

                if (lonIndex >= columns || latIndex >= rows) {
                    // this happens when the starting point is outside the grid
                    continue;
                } else {
                    // there must be at least one sample between the crossings

                    if (!prevEntry.getKey().equals(entry.getKey())) {
                        crossings.add(new Crossing(lonIndex, latIndex, new IntRange(prevEntry.getKey(), entry.getKey())));
                    }   
                }
            }
            // A point skipped as outside the grid still becomes the start of the next pair.
            prevEntry = entry;
        }

        return crossings;
    }

    // scan the vertical 'hot' area for horisontal crossings
    private void collectVerticalCrossings(Point2D from, double sampleDistance, double lenghtSquared, Vec3 direction, Line2D.Double beam, NavigableMap<Integer, Point2D.Double> pointsByBeamIndex, Range<Double> yRange) {

        // Intersections of the beam with the grid's left and right edges; every column-line
        // crossing lies between them on the beam's line, so y is interpolated linearly.
        Point2D crossingA = GeometryUtils.getIntersection(beam, new Line2D.Double(0, 0, 0, rows * cellHeight));
        Point2D crossingB = GeometryUtils.getIntersection(beam, new Line2D.Double(columns * cellWidth, 0, columns * cellWidth, rows * cellHeight));
        
        // A beam that misses either edge adds no column crossings.
        if (crossingA == null || crossingB == null) {
            return;
        }
        
        double dy = (crossingB.getY() - crossingA.getY()) / columns;

        for (int i = 0; i <= columns; i++) {
            double y = crossingA.getY() + i * dy;
            if (yRange.contains(y)) {
                Point2D p = new Point2D.Double(i * cellWidth, y);
                Vec3 pToFrom = new Vec3((float) (p.getX() - from.getX()), (float) (p.getY() - from.getY()), 0);
                double distFromFrom = pToFrom.dot(direction);
                // Distance ahead of from, projected on the beam and truncated to a sample index;
                // for example, 3 m at 0.2 m per sample gives index 15.
                int beamIndex = (int) (distFromFrom / sampleDistance);
                // Keeps points at or ahead of from and within the segment length, with a tolerance
                // of 10 on the squared distance.
                if (distFromFrom >= 0 && distFromFrom * distFromFrom <= lenghtSquared + 10) {
                    // The column coordinate is exactly i; because these crossings are collected
                    // after the row ones, they replace any row crossing with the same index.
                    pointsByBeamIndex.put(beamIndex, new Point2D.Double(i, y / cellHeight));
                }
            }
        }
    }

    // scan the horizontal 'hot' area for vertical crossings
    private void collectHorizontalCrossings(Point2D from, double sampleDistance, double lenghtSquared, Vec3 direction, Line2D.Double beam, NavigableMap<Integer, Point2D.Double> pointsByBeamIndex, Range<Double> xRange) {

        // Same scheme as collectVerticalCrossings, using the bottom and top edges and
        // interpolating x at each row line.
        Point2D crossingA = GeometryUtils.getIntersection(beam, new Line2D.Double(0, 0, columns * cellWidth, 0));
        Point2D crossingB = GeometryUtils.getIntersection(beam, new Line2D.Double(0, rows * cellHeight, columns * cellWidth, rows * cellHeight));
        if (crossingA == null || crossingB == null) {
            return;
        }
        double dx = (crossingB.getX() - crossingA.getX()) / rows;
        
        for (int i = 0; i <= rows; i++) {
            double x = crossingA.getX() + i * dx;
            
            if (xRange.contains(x)) {
                
                Point2D p = new Point2D.Double(x, i * cellHeight);

                Vec3 pToFrom = new Vec3((float) (p.getX() - from.getX()), (float) (p.getY() - from.getY()), 0);
                double distFromFrom = pToFrom.dot(direction);
                int beamIndex = (int) (distFromFrom / sampleDistance);
                if (distFromFrom >= 0 && distFromFrom * distFromFrom <= lenghtSquared + 10) {
                    pointsByBeamIndex.put(beamIndex, new Point2D.Double(x / cellWidth, i));
                }
            }
        }
    }

    /**
     * Flushes the pending data of every cell that received samples.
     */
    public void flushCells() {

        for (Entry<Cell, List<PingSample>> entry : samplesByCell.entrySet()) {
            entry.getKey().flushPending();
        }
    }

    private void addSample(Cell cell, PingSample bs) {
        // One list per cell, kept in arrival order; the lookup relies on Cell's equality.
        samplesByCell.computeIfAbsent(cell, k -> new ArrayList<>()).add(bs);
    }


}
