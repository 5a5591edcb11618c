/*
 * Immutable record pairing a String with an int, compared by value through the generated equals.
 */
package no.privenix.privenix.server;

public record LabeledCount(String first, int second) {
}
