/*
 * Holds a sparse grid of cells laid out in metres from a geographic origin, kept in a map keyed by
 * cell coordinates. A grid is built in one of two ways: from sizes, deriving each cell's degree
 * step from the degrees per metre at the origin, or by reading back the binary form that write
 * produces, field for field in the same order. Subclasses fill the cells and set the duration. The
 * extent getters then size the grid in three dimensions, taking its depth from the deepest bin of
 * any cell.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

public abstract class GeoGrid {


    
    protected final GeoPoint origin;
    protected final double cellHeight;
    protected final double cellWidth;
    protected final double cellDepth;
    /**
     * Not final: it is read from the stream, or set by a subclass once pings are added, and stays
     * zero until then.
     */
    protected long duration;
    protected final double latitudeStep;
    protected final double longitudeStep;    
    protected final int columns;
    protected final int rows;

    protected final TransducerPose settings;

    /**
     * Sparse: it holds only cells created through getOrCreateCell or read from a stream.
     */
    protected Map<CellKey, Cell> cells = new HashMap();

    final protected float sampleScale;
    
    protected GeoGrid(DataInputStream in, TransducerPose settings) {
        try {
            this.settings = settings;
            // This flag is passed to every cell; write stores true when the grid is a
            // SphereSampler.
            boolean isSpheric = in.readBoolean();
            this.origin = new GeoPoint(in.readDouble(), in.readDouble());
            
            longitudeStep = in.readDouble();
            latitudeStep = in.readDouble();
            

            this.cellWidth = in.readDouble();
            this.cellHeight = in.readDouble();
            this.cellDepth = in.readDouble();

            this.duration = in.readLong();

            
            this.columns = in.readInt();
            this.rows = in.readInt();
            
            this.sampleScale = in.readFloat();
            
            // fetch all the cell data

            int cellCount = in.readInt();
            // Each cell is preceded by its two key ints, and the Cell then reads its own data from
            // the same stream.
            for (int i = 0; i < cellCount; i++) {
                int x = in.readInt();
                int y = in.readInt();

                CellKey cellKey = new CellKey(x, y);
                cells.put(cellKey, new Cell(in, x, y, sampleScale, isSpheric, cellDepth));

            }            
        }
        catch (IOException ex) {
            throw sneakyThrow(ex);
        }

    }
    protected GeoGrid(GeoPoint origin, int columns, int rows, double cellWidth, double cellHeight, double cellDepth, float sampleScale, TransducerPose settings) {
        this.cellWidth = cellWidth;
        this.cellDepth = cellDepth;
        this.columns = columns;
        this.cellHeight = cellHeight;
        this.origin = origin;
        this.rows = rows;
        this.sampleScale = sampleScale;
        this.settings = settings;
        
        // Cell size in metres times degrees per metre at the origin; for example, a 10 m width at
        // 0.0001 degrees per metre gives a step of 0.001 degrees.
        GeoPoint degPerMeter = Earth.getGeoDegreesPerMeter(this.origin);
        this.longitudeStep = this.cellWidth * degPerMeter.getLongitude();
        this.latitudeStep = this.cellHeight * degPerMeter.getLatitude();


    }

    protected static long computeDuration(SchoolMask school) {
        List<PingBeamMask> masks = school.getMasks();

        // Span between the NtDate of the first and last mask, divided by 10; an empty mask list
        // makes getFirst throw NoSuchElementException.
        return (masks.getLast().getNtDate() - masks.getFirst().getNtDate()) / 10;
    }
    
    public TransducerPose getSettings() {
        return settings;
    }

    public Map<CellKey, Cell> getCells() {
        return cells;
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public double getCellHeight() {
        return cellHeight;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public double getCellDepth() {
        return cellDepth;
    }

    public double getLatitudeStep() {
        return latitudeStep;
    }

    public double getLongitudeStep() {
        return longitudeStep;
    }

    /**
     * Sums the area of every cell present; an empty grid gives 0.
     */
    public double getTotal() {
        double total = 0;
        Collection<Cell> values = cells.values();
        for (Cell cell : values) {
            total += cell.getArea();
        }
        return total;
    }

    public long getDuration() {
        return duration;
    }

    /** The deepest depth bin of the cells, the floor of the grid. */
    private int getMaxBin() {
        // Starts at 1 so a grid with no bins still has one cell of depth; cells with empty bins
        // are skipped.
        int max = 1;
        for (Cell cell : cells.values()) {
            if (!cell.getBins().isEmpty()) {
                max = Math.max(max, cell.getBins().lastKey());
            }
        }
        return max;
    }

    /** The corner of the grid in the world frame of its transform: the origin at the surface, z up. */
    public Vec3 getGridOrigin() {
        // Placed below the surface by the full depth; for example, a deepest bin of 5 with 2 m
        // cells puts z at -10.
        return new Vec3(0, 0, (float) (-getMaxBin() * cellDepth));
    }

    /** The size of the grid [m]. */
    public Vec3 getGridDimensions() {
        // Width and height span all columns and rows whether or not those cells exist; depth
        // follows getMaxBin.
        return new Vec3((float) (columns * cellWidth), (float) (rows * cellHeight), (float) (getMaxBin() * cellDepth));
    }

    public Vec3 getCellSize() {
        return new Vec3((float) cellWidth, (float) cellHeight, (float) cellDepth);
    }

    protected Cell getOrCreateCell(int x, int y) {
        CellKey cellKey = new CellKey(x, y);
        Cell cell = cells.get(cellKey);

        if (cell == null) {
            // A new cell gets an area of width times height as a float; later calls with the same
            // coordinates return this same instance.
            cell = new Cell((float) (cellWidth * cellHeight), x, y, cellDepth, sampleScale);
            cells.put(cellKey, cell);
        }
        return cell;
    }

    public void write(DataOutputStream out) {
        try {
            // The layout must match the stream constructor: flag, origin, steps, the three cell
            // sizes, duration, columns, rows, scale, then the cell count and each cell.
            out.writeBoolean((this instanceof SphereSampler));
            
            out.writeDouble(this.origin.getLongitude());
            out.writeDouble(this.origin.getLatitude());
            
            out.writeDouble(this.longitudeStep);
            out.writeDouble(this.latitudeStep);
            
            out.writeDouble(this.cellWidth);
            out.writeDouble(this.cellHeight);
            out.writeDouble(this.cellDepth);
           
            
            out.writeLong(this.duration);


            out.writeInt(this.columns);
            out.writeInt(this.rows);
            
            out.writeFloat(this.sampleScale);
                                    
            out.writeInt(this.cells.size());
            for (Entry<CellKey, Cell> entry : cells.entrySet()) {
                CellKey key = entry.getKey();
                
                out.writeInt(key.row());
                out.writeInt(key.col());
                entry.getValue().writeTo(out, this);
            }

        }
        catch (IOException ex) {
            // The IOException is rethrown unchecked, which is why write declares no exception.
            throw sneakyThrow(ex);
        }
    }
    
    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
