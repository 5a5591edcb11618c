package no.torteno.tools.range;

/**
 * A range given by its two ends.
 */
public record DefaultRange<T extends Comparable<? super T>>(T begin, T end) implements Range<T> {
}
