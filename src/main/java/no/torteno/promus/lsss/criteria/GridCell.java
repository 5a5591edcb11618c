package no.torteno.promus.lsss.criteria;

import no.torteno.korona.data.ping.PingIndex;

/**
 * Specifies a sample on a specific coordinate in the grid.
 *
 * @param index ping index of the cell
 */
public record GridCell(PingIndex index, int row, int column, int layer) {}
