package no.torteno.promus.lsss.engine.database.schoolstats;

/**
 * Outcome categories for the intervals of a range; a range can report several of them at once.
 */
public enum IntervalState {
    /** Intervals exist that have not yet been stored in the database. */
    UNSTORED_INTERVALS,
    /** Intervals exist and have been stored in the database. */
    INTERVALS_STORED,
    /** Intervals exist but are excluded from storage. */
    INTERVALS_EXCLUDED,
    /** No complete interval can be formed from the selected pings. */
    NO_COMPLETE_INTERVALS
}
