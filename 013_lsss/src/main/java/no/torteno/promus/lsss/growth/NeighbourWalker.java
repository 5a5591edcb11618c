package no.torteno.promus.lsss.growth;

import no.torteno.promus.core.beam.layout.BeamConfig;
import no.torteno.promus.core.mask.BeamMaskSet;

/**
 * Walks the beam mask in one of the four directions within a school.
 */
public final class NeighbourWalker {

  private final BeamMaskSet grid;
  private final BeamConfig links;

  public NeighbourWalker(BeamMaskSet grid, BeamConfig links) {
    this.grid = grid;
    this.links = links;
  }

  public int stepsWithin(Direction direction, int start, int index, int maxSteps) {
    int steps = 0;
    int current = start;
    while (steps <= maxSteps) {
      current = switch (direction) {
        case THETA_POS -> links.thetaPosNeighbour(current);
        case THETA_NEG -> links.thetaNegNeighbour(current);
        case PHI_POS -> links.phiPosNeighbour(current);
        case PHI_NEG -> links.phiNegNeighbour(current);
      };

      if (current < 0) {
        return Integer.MAX_VALUE;
      }
      if (!grid.getMaskedSamples(current).contains(index)) {
        return steps;
      }
      ++steps;
    }

    return steps;
  }
}
