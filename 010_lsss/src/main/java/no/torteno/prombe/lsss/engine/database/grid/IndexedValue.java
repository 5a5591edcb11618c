package no.torteno.prombe.lsss.engine.database.grid;

record IndexedValue(int index, double weight) {
}
