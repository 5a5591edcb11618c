package no.torteno.profos.sonar.data;

/**
 * A cell of a ping grid: its sector (beam) and its range (sample) index.
 */
public record Cell(int sector, int range) {
}
