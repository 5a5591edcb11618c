package no.torteno.promus.lsss.volume;

/**
 * Identifies a mesh cell by its range, alpha and beta indices, so duplicates can be detected.
 */
record CellKey(int sampleIndex, int alphaIndex, int betaIndex) {}
