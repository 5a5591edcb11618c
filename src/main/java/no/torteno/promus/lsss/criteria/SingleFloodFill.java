package no.torteno.promus.lsss.criteria;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.options.EngineOptions;
import no.torteno.tools.math.linalg.Matrix4;

/**
 * {@link FloodFill} variant that operates on a single ping using an in-memory
 * {@link PingBeamMask} grid and a {@link Matrix4}-based depth calculator.
 * <p>
 * Use {@link #start}, {@link #growFromNode}, {@link #growFromIndex} or
 * {@link #growFrom} to grow, then {@link #getGrid()} to read the populated
 * beam masks.
 */
public final class SingleFloodFill extends FloodFill {

  private final PingBeamMask grid;
  private final Ping ping;

  /**
   * @param ping             the ping to grow on
   * @param params           the grow parameter snapshot
   * @param depthCalculator  matrix used to compute the depth of each beam and sample
   * @param options          engine options for growth limits
   * @param growthContext    parent {@link GrowthContext}, or empty
   * @param previousSchool   previously grown school, or empty
   */
  public SingleFloodFill(Ping ping,
                          GrowParameters params,
                          Matrix4 depthCalculator,
                          EngineOptions options,
                          Optional<GrowthContext> growthContext,
                          Optional<School> previousSchool) {
    super(params, ping.getPingConfiguration(), new MatrixDepth(depthCalculator),
        options, growthContext, previousSchool);
    // A single grid covers the one ping this fill works on.
    grid = new PingBeamMask(ping);
    this.ping = ping;
  }

  @Override
  public void markBeam(final PingIndex index, int beamNo, int beamInd, int sampleInd) {
    // The fill never steps to other pings; only neighbours within this ping are queued.
    enqueueNeighbours(index, beamNo, beamInd, sampleInd);
  }

  /** Returns the populated grid after the fill has completed. */
  public PingBeamMask getGrid() {
    return grid;
  }

  @Override
  public PingBeamMask gridFor(PingIndex index) {
    checkIndex(index);
    return grid;
  }

  private void checkIndex(PingIndex index) {
    // gridFor and pingAt accept only the fill's own ping; any other index throws.
    if (!index.equals(ping.getPingIndex())) {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void finish() {
    // Unlike PingRangeFloodFill, an empty result is kept rather than removed.
    grid.fillAll();
  }

  @Override
  protected Ping pingAt(PingIndex index) {
    checkIndex(index);
    return ping;
  }
}
