package no.torteno.prombe.lsss.engine.database.grid;

public record IndexedValue(int index, double weight) {
}
