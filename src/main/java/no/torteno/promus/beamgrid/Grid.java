package no.torteno.promus.beamgrid;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.listening.ArgChangeManager;
import no.privenix.lsss.api.util.observing.Observable;

/**
 * Non thread safe fixed grid pooling samples in cells
 */
final class Grid {

  /**
   * Listeners registered through observeChanges are notified with this grid each time
   * allocateCells builds a fresh set of cells.
   */
  private final ArgChangeManager<Grid> changeManager = new ArgChangeManager<>();
  /**
   * Each entry is one row of cells, indexed by column; allocateCells replaces the whole list, and
   * scrollRows rotates its entries.
   */
  private List<GridCell[]> cellRows = new CopyOnWriteArrayList<>();
  private List<List<Float>> rowValues = new ArrayList<>();
  private int columns;
  private int rows;
  @SuppressWarnings("FieldMayBeFinal")
  private Point2D origin;
  private float cellHeight;
  private float cellWidth;
  /**
   * Holds scroll distance smaller than one cell height, carried over between scrollRows calls so
   * fractional moves add up.
   */
  private float unscrolledMeters;
  /**
   * A cell whose value equals this is treated as empty, so the next sample overwrites it instead
   * of being accumulated.
   */
  private static final float zero = 0f;
  private GriddingType griddingType = GriddingType.AVERAGE;

  /**
   *
   * @param width meters
   * @param height meters
   * @param columns in any number
   * @param rows in any number
   * @param origin in m
   */
  Grid(float width, float height, int columns, int rows, Point2D.Float origin) {
    this.columns = columns;
    this.rows = rows;
    this.origin = origin;
    // Cell size is the extent divided by the count, for example a width of 100 m over 50 columns
    // gives 2 m cells.
    this.cellHeight = height / rows;
    this.cellWidth = width / columns;
    rebuild();
  }

  void configure(float width, float height, int columns, int rows, Point2D.Float origin) {
    this.columns = columns;
    this.rows = rows;
    this.origin = origin;
    this.cellHeight = height / rows;
    this.cellWidth = width / columns;
    rebuild();
  }

  void rebuild() {
    allocateCells();
  }

  /**
   * Builds new row arrays and crossing lists, then swaps them in, so every earlier sample and
   * crossing is dropped.
   */
  private void allocateCells() {
    List<GridCell[]> result = new ArrayList<>();
    List<List<Float>> rowV = new ArrayList<>();

    for (int row = 0; row < this.rows; row++) {
      GridCell[] r = new GridCell[this.columns];
      for (int i = 0; i < r.length; i++) {
        r[i] = new GridCell();
      }
      result.add(r);
      rowV.add(new ArrayList<>());
    }
    this.cellRows = result;
    this.rowValues = rowV;
    notifyChanged();
  }

  GriddingType getGriddingType() {
    return this.griddingType;
  }

  void setGriddingType(GriddingType griddingType) {
    this.griddingType = griddingType;
  }

  int getColumns() {
    return this.columns;
  }

  int getRows() {
    return this.rows;
  }

  float getCellHeight() {
    return this.cellHeight;
  }

  float getCellWidth() {
    return this.cellWidth;
  }

  Point2D getOrigin() {
    return this.origin;
  }

  void setOrigin(Point2D origin) {
    this.origin = origin;
    // Changing the origin clears all cells and crossings through rebuild.
    rebuild();
  }

  void setWidth(float widthInMeters) {
    // Only the cell width changes here; the column count stays, and all content is cleared by
    // rebuild.
    this.cellWidth = widthInMeters / this.columns;
    rebuild();
  }

  int rowIndexOf(float yInMeters) {
    // The y offset is added to the origin, while columnIndexOf subtracts it; the int cast
    // truncates toward zero.
    return (int) ((this.origin.getY() + yInMeters) / this.cellHeight);
  }

  int columnIndexOf(float xInMeters) {
    return (int) ((xInMeters - this.origin.getX()) / this.cellWidth);
  }

  Observable<Grid> observeChanges() {
    return this.changeManager;
  }

  void notifyChanged() {
    this.changeManager.notifyListeners(this);
  }

  /*
   * Rotate rows with given changeInMeters
   */
  void scrollRows(float changeInMeters) {
    // Negative changes can only drain the carried distance down to zero, so rows never rotate
    // backwards.
    this.unscrolledMeters = Math.max(0, this.unscrolledMeters + changeInMeters);
    // With 0.5 m cells, a carry of 0.2 plus a change of 1.1 gives 1.3, so two rows rotate and 0.3
    // remains.
    int rowChange = (int) (this.unscrolledMeters / this.cellHeight);
    this.unscrolledMeters -= rowChange * this.cellHeight;
    for (int i = 0; i < rowChange; i++) {
      // The first row is moved to the end and its cells are reset for reuse, while the crossings
      // list for that row is replaced by an empty one.
      GridCell[] gc = this.cellRows.getFirst();
      this.cellRows.add(gc);
      this.cellRows.removeFirst();
      this.rowValues.add(new ArrayList<>());
      this.rowValues.removeFirst();
      for (GridCell g : gc) {
        g.reset();
      }
    }
  }

  /**
   * Add a point given in meters to the list of crossings
   */
  void addCrossing(float width, float height) {
    int w = columnIndexOf(width);
    int h = rowIndexOf(height);
    // Crossings store the column index as a float in the list for their row; positions outside the
    // grid are ignored.
    if (w >= 0 && w < this.columns && h >= 0 && h < this.rowValues.size()) {
      rowValues.get(h).add((float) w);
    }
  }

  /**
   * Add a sample at a position given in meters
   */
  void addSample(float xInMeters, float yInMeters, float v) {
    int col = columnIndexOf(xInMeters);
    int row = rowIndexOf(yInMeters);

    if (col >= 0 && col < this.columns && row >= 0 && row < this.cellRows.size()) {
      GridCell[] r = this.cellRows.get(row);
      // A cell holding exactly zero restarts with this sample and a count of 1.
      if (r[col].value == zero) {
        r[col].value = v;
        r[col].count = 1;
      } else {
        accumulate(r[col], v);
      }
    }
  }

  /**
   * Add a sample to all cells in the given column and row index range
   */
  void addSampleRange(int x0, int x1, int y0, int y1, float v) {
    for (int row = y0; row <= y1; row++) {
      // A row outside the list ends the whole loop, whereas a column outside the grid is only
      // skipped.
      if (row < 0 || row >= this.cellRows.size()) {
        break;
      }
      GridCell[] r = this.cellRows.get(row);

      for (int col = x0; col <= x1; col++) {
        if (col < 0 || col >= this.columns) {
          continue;
        }

        if (r[col].value == zero) {
          r[col].value = v;
          r[col].count = 1;
        } else {
          accumulate(r[col], v);
        }
      }
    }
  }

  private void accumulate(GridCell gridCell, float v) {
    switch (this.griddingType) {
      case AVERAGE -> {
        // Running mean: value 2 with count 1 plus sample 4 gives (2*1+4)/2 = 3, and count becomes
        // 2.
        gridCell.value = (gridCell.value * gridCell.count + v) / (gridCell.count + 1);
        gridCell.count += 1;
      }
      case MAX -> {
        // MAX keeps the larger value but still counts the sample.
        gridCell.value = Math.max(gridCell.value, v);
        gridCell.count += 1;
      }
    }
  }

  List<Float> crossingsAt(float y) {
    // y is a fraction of the grid height, for example 0.5 with 20 rows selects row 10; the index
    // is clamped to the valid rows.
    final int index = Math.clamp((int) (y * this.rows), 0, this.rows - 1);

    return this.rowValues.get(index);
  }
  float sampleAt(float x, float y, final boolean flipX, final boolean flipY) {// logSV
    // x and y are fractions of the grid, for example x 0.95 with 10 columns gives column 9.
    int xInt = (int) (x * this.columns);
    int yInt = (int) (y * this.rows);
    // Flipping happens before clamping, so with 10 columns column 9 flips to 0.
    if (flipX) {
      xInt = this.columns - 1 - xInt;
    }
    if (flipY) {
      yInt = this.rows - 1 - yInt;
    }
    
    int xI = Math.clamp(xInt, 0, this.columns - 1);
    int yI = Math.clamp(yInt, 0, this.rows - 1);
    GridCell[] r = yI < cellRows.size() ? cellRows.get(yI) : null;
    if (r != null && xI < r.length) {
      // The stored value is converted by PowerData.svToLogSv; an empty cell yields the converted
      // zero.
      return PowerData.svToLogSv(r[xI].value);
    }
    return PowerData.svToLogSv(zero);
  }

  void printGrid() {
    System.out.println("Grid:");
    // Rows are printed from the last to the first.
    for (int i = cellRows.size() - 1; i >= 0; i--) {
      GridCell[] r = cellRows.get(i);
      System.out.println(Arrays.toString(r));
    }
  }
}
