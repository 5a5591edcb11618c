/*
 * Selects whether an edge adjuster moves the grid's origin or its far edge.
 */
package no.torteno.promus.beamgrid;

enum AdjusterType {
    MIN_ADJUSTER,
    MAX_ADJUSTER;
}
