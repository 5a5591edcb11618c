package no.torteno.tools;

/**
 * Two values, compared by both.
 */
public record Pair<A, B>(A first, B second) {
}
