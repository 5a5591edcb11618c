package no.torteno.promus.lsss.beammask;

import no.torteno.promus.lsss.criteria.GridCell;

/**
 * A candidate cell paired with the rank of the school grown from it.
 * Used by {@link TopCandidateFinder} to collect flood-fill results.
 */
record ScoredCandidate(GridCell candidate, int rank) {}
