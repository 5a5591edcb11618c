package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import lombok.SneakyThrows;

import no.torteno.tools.range.IntRange;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A single cell in a spatial echo integration grid.
 * <p>
 * Each cell represents a column in the grid.  Along the depth axis, sub-samples are split into bins defined by the dZ step.
 * <p>
 * Stored bins hold one of two kinds of data: Ping data, or Empty data.
 * Each kind corresponds to an implementation of {@link Accumulator}.
 * <p>
 * Pings are added with the beam mask of their channel, and split depth-wise into the bins.
 * However many masked samples of a ping fall inside one bin, the ping data is added to that bin only once.
 */
public final class Cell {

  private final float area;
  private final int rowIndex;
  private final int colIndex;
  private final double dz;
  private final float resolution;
  private int pingCount;
  /**
   * Ids of the pings added to this cell, for statistics on how many unique pings are represented in each cell.
   */
  private final Set<Long> pingIds = new HashSet<>();
  /**
   * Samples collected for each bin, held until {@link #flushPending()}.
   */
  private final Map<Accumulator, List<ChannelSample>> pendingEntries = new HashMap<>();
  /**
   * Keyed by the 1-based depth bin index; the TreeMap keeps iteration and writes in ascending
   * depth order.
   */
  private final NavigableMap<Integer, Accumulator> bins = new TreeMap<>();

  private static final String AREA_ATTR = "area";
  private static final String DZ_ATTR = "dz";
  private static final String CHILD_TAG = "C";
  private static final String Z_ATTR = "z";

  /**
   * With empty set every stored bin becomes an EmptyAccumulator, otherwise a PingAccumulator.
   */
  public Cell(Element element,
              int rowIndex,
              int colIndex,
              float resolution,
              boolean empty,
              GeoGrid parent) {
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
    this.resolution = resolution;

    // area is 0 if missing
    String aAtt = element.attributeValue(AREA_ATTR);
    this.area = (aAtt != null ? Float.parseFloat(aAtt) : 0f);

    // dz can be specified as a special case, otherwise use the grid's cell depth
    String dzAtt = element.attributeValue(DZ_ATTR);
    // When absent the cell takes the grid's depth, matching writeXml, which omits the attribute in
    // that case.
    this.dz = (dzAtt != null ? Float.parseFloat(dzAtt) : parent.getCellDepth());

    List<Element> cells = element.elements(CHILD_TAG);
    for (Element e : cells) {
      // A child without a z attribute makes parseInt throw NumberFormatException.
      int zI = Integer.parseInt(e.attributeValue(Z_ATTR));
      Accumulator zC;
      if (empty) {
        zC = new EmptyAccumulator(e);
      } else {
        zC = new PingAccumulator(e, zI, resolution);
      }
      // Populate the bins with the stored indices.
      bins.put(zI, zC);
    }
  }

  /**
   * Reads what writeTo wrote; an IOException, such as from a truncated stream, is rethrown
   * unchecked through SneakyThrows.
   */
  @SneakyThrows
  public Cell(DataInputStream in,
              int rowIndex,
              int colIndex,
              float resolution,
              boolean empty,
              double defaultDz) {
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
    this.resolution = resolution;

    // Area
    area = in.readFloat();
    // dz
    if (in.readBoolean()) {
      dz = in.readDouble();
    } else {
      // defaultDz must be the depth the writer compared against, or the cell loads with another
      // bin size.
      dz = defaultDz;
    }
    // Z samples
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      int zI = in.readInt();
      Accumulator zC;
      if (empty) {
        zC = new EmptyAccumulator(in);
      } else {
        zC = new PingAccumulator(in, zI, resolution);
      }
      bins.put(zI, zC);
    }
  }

  /**
   * Construct a cell as a destination of pings, adding up all the samples.
   *
   * @param area      Area of ocean this cell represents
   * @param rowIndex  NS index
   * @param colIndex  EW index
   * @param dz        Size of the z bins.
   * @param res       Resolution given to newly created ping bins.
   */
  public Cell(float area, int rowIndex, int colIndex, double dz, float res) {
    this.area = area;
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
    this.dz = dz;
    this.resolution = res;
  }

  public float getArea() {
    return area;
  }

  /**
   * Add pings to this cell.
   * <p>
   * The samples are held back until {@link #flushPending()}.
   *
   * @param pings List of pings to process and add to cell.
   */
  public void addPings( final List<PingSample> pings ) {
    // pingCount counts every ping passed in, repeats included, while pingIds keeps distinct ids
    // only.
    for ( PingSample ping : pings ) {
      // Cumulate unique ping indices
      this.pingIds.add( ping.pingId() );
      pingCount++;

      // stop is the depth just past the last sample, e.g. start 5 m, step 1 m and 30 samples give
      // 35 m.
      int sampleCount = ping.range().getSize();

      // Split the ping into segments along the depth axis.
      final float stop = ping.startDepth() + ping.stepSize() * sampleCount;
      List<Segment> segments = splitIntoSegments( ping.startDepth(), stop, ping.range().begin(), ping.range().end(), ping.stepSize() );

      // Go through each depth bin.
      for ( Segment segment : segments ) {
        // The scan stops at the first masked sample and the bin gets the whole segment range, so
        // one ping reaches each bin at most once.
        for ( int sample = segment.range().begin() ; sample < segment.range().end() ; ++sample ) {
          IntRange range2 = segment.range();
          // If this bin is OK to use according to the mask ...
          if ( ping.mask().contains( sample ) ) {
            // Find this depth index from the segment
            Accumulator zCell = this.getOrCreateBin( segment.index() );

            addEntry( zCell, new ChannelSample( range2, ping.power(), ping.mask(), ping.pingId(), ping.weight() ) );

            // The whole segment is added once, as soon as one of its samples is in the mask.
            break;

          }
        }
      }
    }
  }

  /**
   * Force all pending samples into their bins.
   */
  public void flushPending() {
    // Samples are grouped per bin, so each accumulator gets a single accumulate call with all of
    // its samples.
    for ( Map.Entry<Accumulator, List<ChannelSample>> entry : pendingEntries.entrySet() ) {
      entry.getKey().accumulate( entry.getValue() );
    }
  }

  /**
   * Write the cell data into the stream.
   * <p>
   * Note: Ping count and unique ping count are not written.
   *
   * @param out    Stream to write data into.
   * @param parent The parent grid of this cell
   */
  void writeTo( DataOutputStream out, GeoGrid parent ) throws IOException {
    // Area, mandatory
    out.writeFloat( this.area );
    // dz, exception
    if ( this.dz != parent.getCellDepth() ) {
      // Special different size, write it down
      out.writeBoolean( true );
      // The comparison is exact: only a dz equal to the parent's depth is left out and restored
      // from the default on reading.
      out.writeDouble( this.dz );
    } else {
      out.writeBoolean( false );
    }
    // All the z indices
    out.writeInt( bins.size() );
    // The layout (area, dz flag, optional dz, bin count, then z index and data per bin) must stay
    // in step with the DataInputStream constructor.
    for ( Map.Entry<Integer, Accumulator> next : bins.entrySet() ) {
      out.writeInt( next.getKey() );
      next.getValue().write( out );
    }
  }

  /**
   * Write the cell data into the element.
   * <p>
   * Note: Ping count and unique ping count are not written.
   *
   * @param element The element to use when storing this cell.
   * @param parent  The parent grid
   */
  public void writeXml( Element element, GeoGrid parent ) {
    // Area, mandatory
    element.addAttribute( AREA_ATTR, Float.toString( this.area ) );
    // dz, exception
    if ( this.dz != parent.getCellDepth() ) {
      // Special different size, write it down
      element.addAttribute( DZ_ATTR, Double.toString( this.dz ) );
    }
    // All the z indices
    for ( Map.Entry<Integer, Accumulator> next : bins.entrySet() ) {
      // One child per bin, in ascending z, as the Element constructor reads them.
      Element subCell = element.addElement( CHILD_TAG );
      subCell.addAttribute( Z_ATTR, Integer.toString( next.getKey() ) );
      next.getValue().toXml( subCell );
    }
  }

  /**
   * Store the number, but delay it until flushPending.
   *
   * @param zCell The accumulated statistics bin the sample should go onto
   * @param entry a single sample with power, mask and ping id
   */
  private void addEntry( Accumulator zCell, ChannelSample entry ) {
    // Entries for the same bin gather in one list until flushPending.
    pendingEntries.computeIfAbsent( zCell, c -> new ArrayList<>()).add( entry );
  }

  /**
   * Split the given depth range into separate segments that exist within each depth band.
   *
   * @param startDepth  Depth of first sub-sample in this ping.
   * @param endDepth    Depth of the end (bottom)
   * @param startSample Index of the first sample to use
   * @param endSample   Index of the end of the samples to use
   * @param stepSize    Distance between each sub-sample, in meter
   * @return List of segments, one per depth bin touched.
   */
  private List<Segment> splitIntoSegments( float startDepth, float endDepth, int startSample, int endSample, double stepSize ) {
    List<Segment> segments = new ArrayList<>();

    // Bin indices are 1-based, so depths in [0, dz) go to bin 1; the cast truncates toward zero.
    int startBin = (int) (startDepth / dz) + 1;
    int endBin = (int) (endDepth / dz) + 1;
    if ( startBin == endBin ) {
      segments.add( new Segment( startBin, new IntRange( startSample, endSample ) ) );
    } else {
      // Calculate where (which sample) along the ping ends up in each depth band
      int prevEndIndex = startSample;
      for ( int i = startBin ; i <= endBin ; i++ ) {
        // newEnd is the sample where depth band i ends. Example: dz 10, start depth 5, step 1,
        // samples 0 to 30 give bins 1 to 4 with ranges [0,5), [5,15), [15,25) and [25,30).
        int newEnd = (int) ((i * dz - startDepth) / stepSize) + startSample;
        // Add a new segment for this depth band
        segments.add( new Segment( i, new IntRange( prevEndIndex, Math.min( endSample, newEnd ) ) ) );
        prevEndIndex = newEnd;
      }
    }
    return segments;
  }

  private Accumulator getOrCreateBin( int zIndex ) {
    Accumulator zCell = bins.get( zIndex );
    if ( zCell == null ) {
      // New bins are always ping bins, whatever kind the cell was loaded with.
      zCell = new PingAccumulator( zIndex, resolution );
      bins.put( zIndex, zCell );
    }
    return zCell;
  }

  /**
   * Only the (row, column) values are compared; the content is ignored.
   *
   * @param o Other object to compare to
   * @return True if the other cell has the same row and column
   */
  @Override
  public boolean equals(@Nullable Object o) {
    // Only row and column count, so cells with different bins are equal; hashCode uses the same
    // two fields.
    if ( this == o ) {
      return true;
    }
    if ( !(o instanceof Cell) ) {
      return false;
    }
    Cell cell = (Cell) o;
    return rowIndex == cell.rowIndex && colIndex == cell.colIndex;
  }

  @Override
  public int hashCode() {
    return 31 * rowIndex + colIndex;
  }

  public double getDz() {
    return dz;
  }

  /**
   * This is the live map; CellMap merges by writing into it.
   */
  public NavigableMap<Integer, Accumulator> getBins() {
    return bins;
  }

  /**
   * With no bins this is 0/0 and gives NaN.
   */
  public double getMeanBinArea() {
    double sum = 0;
    for ( Accumulator cell : this.bins.values() ) {
      sum += cell.getValue();
    }
    return (sum / this.bins.size());
  }

  public int getPingCount() {
    return pingCount;
  }

  public int getUniquePingCount() {
    return pingIds.size();
  }

  /**
   * With no bins this returns Float.MAX_VALUE, and getMaxValue returns -Float.MAX_VALUE.
   */
  public float getMinValue() {
    float min = Float.MAX_VALUE;
    for ( Accumulator cell : bins.values() ) {
      min = Math.min( min, cell.getMinFrequency() );
    }
    return min;
  }

  public float getMaxValue() {
    float max = -Float.MAX_VALUE;
    for ( Accumulator cell : bins.values() ) {
      max = Math.max( max, cell.getMaxFrequency() );
    }
    return max;
  }

  /**
   * @return The mean E value over the bins of this horizontal position.
   */
  public float getMeanBinE() {
    // With no bins count is 0 and the division gives NaN; getMeanBinF behaves the same.
    float sum = 0;
    int count = 0;
    for ( Accumulator cell : bins.values() ) {
      sum += cell.getMeanFrequency();
      count++;
    }
    return sum / count;
  }

  /**
   * @return The mean F value over the bins of this horizontal position.
   */
  public float getMeanBinF() {
    float sum = 0;
    int count = 0;
    for ( Accumulator cell : bins.values() ) {
      sum += cell.getMeanAngle();
      count++;
    }
    return sum / count;
  }
}
