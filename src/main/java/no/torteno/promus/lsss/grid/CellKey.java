package no.torteno.promus.lsss.grid;

/**
 * Row and column of a single cell in a spatial echo integration grid.
 *
 * @param row The NS coordinate
 * @param col The EW coordinate
 */
public record CellKey(int row, int col) {
}
