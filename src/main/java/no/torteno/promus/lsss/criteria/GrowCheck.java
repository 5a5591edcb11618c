package no.torteno.promus.lsss.criteria;

import no.torteno.korona.data.ping.Ping;

/**
 * Tells whether a candidate cell is already covered by a grown school.
 * Passed to {@link no.torteno.promus.lsss.beammask.TopCandidateFinder}.
 */
@FunctionalInterface
public interface GrowCheck {
  /**
   * Returns {@code true} if the sample of {@code candidate} is already
   * inside a grown mask.
   */
  boolean isAlreadyGrown(Ping ping, GridCell candidate);
}
