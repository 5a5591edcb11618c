package no.torteno.promus.lsss.grid;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;

final class CellMap {

  final Map<CellKey, Cell> cells;

  final SampleTask owner;

  CellMap(SampleTask owner ) {
    this.owner = owner;
    cells = new HashMap<>();
  }

  /**
   * Not synchronized.
   * @param index The position to create a new cell
   * @return Newly created cell if it didn't exist before, or the old one if it was already present.
   */
  private Cell getOrCreateCell(CellKey index) {
    // Not synchronized, so one thread at a time must use this map. New cells start with area 0 and
    // take dz and resolution from the owner's grid.
    Cell cell = cells.get( index );
    if (cell == null) {
      cell = new Cell( 0.0f, index.row(), index.col(), this.owner.grid.cellDepth, this.owner.grid.sampleScale );
      cells.put( index, cell );
    }
    return cell;
  }

  /**
   * Cells and bins missing here are taken over by reference, not copied. Only bins are combined;
   * ping counts, ping ids and pending samples of the other cells stay behind, so flush those cells
   * first.
   */
  private void mergeFrom(CellMap other) {
    for (Map.Entry<CellKey, Cell> cellEntry : other.cells.entrySet()) {
      CellKey cellIndex = cellEntry.getKey();
      Cell cell = cellEntry.getValue();
      Cell existingCell = this.cells.get(cellIndex);
      // Does the cell already exist in this list?
      if (existingCell == null) {
        // No, so store this cell under its given index
        this.cells.put(cellIndex, cell);
        continue;
      }

      // Then start merging all of its bins.
      NavigableMap<Integer, Accumulator> existBins = existingCell.getBins();
      for (Map.Entry<Integer, Accumulator> binEntry : cell.getBins().entrySet()) {
        // Get the bin index
        Integer binIndex = binEntry.getKey();
        // Get the bin with the number data
        Accumulator bin = binEntry.getValue();
        // Does this bin not exist in the cell already?
        Accumulator existingBin = existBins.get(binIndex);
        if (existingBin == null) {
          // Nope, so just store it as it is.
          existBins.put(binIndex, bin);
          continue;
        }

        // A bin present on both sides is folded into the existing one.
        existingBin.merge(bin);
      }
    }
  }

}
