package no.torteno.profos.sonar.data;

/**
 * A point of a ping grid in fractional sector (beam) and range (sample) units.
 */
public record PolarPoint(double angle, double range) {
}
