/*
 * Four outcome states; the writer reports a set of them through InterpretationQuery.getCellSet.
 */
package no.torteno.prombe.lsss.engine.database.grid;

public enum IntervalStatus {
   UNSTORED_INTERVALS,
   INTERVALS_STORED,
   INTERVALS_EXCLUDED,
   NO_COMPLETE_INTERVALS;
}
