/*
 * Pairs a ping entry with its cell mapper for one beam range; the mapper may return null.
 */
package no.torteno.beam.preprocessing;

import java.util.function.Function;

import no.torteno.profos.sonar.data.Cell;

import org.jspecify.annotations.Nullable;

record PingSample(PingEntry entry, Function<Cell, @Nullable Cell> mapper) {

}
