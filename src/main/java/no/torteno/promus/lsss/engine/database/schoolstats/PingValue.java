package no.torteno.promus.lsss.engine.database.schoolstats;

/**
 * A value at a specific ping index.
 */
record PingValue(int index, double value) {}
