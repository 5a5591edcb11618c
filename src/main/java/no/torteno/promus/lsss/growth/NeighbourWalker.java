/*
 * Measures how far cells whose beam mask contains a given index extend from a start cell, by
 * following the links item in one direction and checking each cell it reaches in the grid.
 */
package no.torteno.promus.lsss.growth;

import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;

/**
 * Walks the beam mask in one of the four directions within a school.
 */
public final class NeighbourWalker {

  private final PingBeamMask grid;
  private final BeamGridPingItem links;

  public NeighbourWalker(PingBeamMask grid, BeamGridPingItem links) {
    this.grid = grid;
    this.links = links;
  }

  public int stepsWithin(Direction direction, int start, int index, int maxSteps) {
    int steps = 0;
    int current = start;
    // The loop runs at most maxSteps + 1 times, so if every cell reached contains the index the
    // result is maxSteps + 1; for example, maxSteps 2 gives 3.
    while (steps <= maxSteps) {
      current = switch (direction) {
        case THETA_POS -> links.previousInRow(current);
        case THETA_NEG -> links.nextInRow(current);
        case PHI_POS -> links.previousRow(current);
        case PHI_NEG -> links.nextRow(current);
      };

      // A negative link ends the walk with Integer.MAX_VALUE instead of a step count.
      if (current < 0) {
        return Integer.MAX_VALUE;
      }
      if (!grid.peekBeamMask(current).contains(index)) {
        return steps;
      }
      ++steps;
    }

    return steps;
  }
}
