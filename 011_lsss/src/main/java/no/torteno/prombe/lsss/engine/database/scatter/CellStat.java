package no.torteno.prombe.lsss.engine.database.scatter;

/**
 * What a cell of the grid holds of one ping within the interpretation limits: its number of samples, and its area
 * [m²], summed over the beams of its angle bin.
 */
record CellStat(int sampleCount, double area) {
}
