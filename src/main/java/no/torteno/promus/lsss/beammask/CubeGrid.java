/*
 * Turns the occupied depth bins of a GeoGrid into boxes for drawing, each given as a minimum
 * corner and the cell size. The constructor fixes the box origin as an approximate 2D offset
 * between the school's ping-index position and the grid origin, and reads the three cell steps.
 * getCubes rebuilds the list from the grid's current cells on every call.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.grid.Cell;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.GeoGrid;
import no.torteno.tools.Pair;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

public final class CubeGrid {

    private final Vec3 origin;
    private final Vec3 size;
    
    private final GeoGrid source;
    
    private final float stepX, stepY, stepZ;
    
    public CubeGrid(School session, GeoGrid grid) {
        source = grid;
        PingIndex index = session.getPingIndex();
        GeoPoint from = grid.getOrigin();
        GeoPoint origin = index.getGeographicalPosition();
        // A missing ping position falls back to a default GeoPoint, so the offset can still be
        // computed.
        if (origin == null) {
            origin = new GeoPoint();
        }
        Point2D offset = Earth.getApproximateOffset(origin, from);
        this.origin = new Vec3(offset);
        this.stepX = (float) grid.getCellWidth();
        this.stepY = (float) grid.getCellHeight();
        this.stepZ = (float) grid.getCellDepth();
        this.size = new Vec3(stepX, stepY, stepZ);
    }
    
    public GeoGrid getSource() {
        return source;
    }
    
    public List<Pair<Vec3,Vec3>> getCubes() {
        List<Pair<Vec3,Vec3>> cubes = new ArrayList<>();
        for (Map.Entry<CellKey,Cell> entry : source.getCells().entrySet()) {
            CellKey key = entry.getKey();
            float x = key.row() * stepX;
            float y = key.col() * stepY;
            for (Integer depth : entry.getValue().getBins().keySet()) {
                // Bins stack downward: with stepZ 5, bin 3 starts at z = -15 below the origin.
                float z = -stepZ * depth;
                Vec3 pos = origin.plus(x, y, z);
                cubes.add(new Pair<>(pos, size));
            }
        }
        return cubes;
    }

    public Vec3 getOrigin() {
        return origin;
    }
}
