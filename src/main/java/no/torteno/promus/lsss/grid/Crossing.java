package no.torteno.promus.lsss.grid;

import no.torteno.tools.range.IntRange;

/**
 * Identifies the cell-crossing by cell-coordinates, and which sample-indexes
 * fall within the cell.
 */
public record Crossing(int cellX, int cellY, IntRange indexRange) {

}
