package no.torteno.promus.lsss.echoview;

/**
 * Abstraction of grid cell position
 */
public record GridCell(int row, int column) {
}
