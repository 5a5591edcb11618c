/*
 * Immutable record pairing a sample count with a double weight.
 */
package no.torteno.prombe.lsss.engine.database.grid;

public record IndexedValue(int sampleCount, double weight) {
}
