package no.torteno.promus.lsss.criteria;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.options.EngineOptions;

import org.jspecify.annotations.Nullable;

/**
 * {@link FloodFill} variant that populates {@link SchoolMask} grids across a
 * range of pings.
 * <p>
 * The fill walks outward from each grown cell to neighbouring pings in both
 * directions, skipping excluded pings, bounded by
 * {@link GrowParameters#getMaxPingsFromSeed()} pings from the seed.
 * <p>
 * Uses {@link CachedTrsDepth} for per-ping depth calculation.
 */
public final class PingRangeFloodFill extends FloodFill {

  private final SchoolMask grid;
  private final PingExclusion exclusion;
  private final Map<PingIndex, Ping> pingCache = new HashMap<>();
  private static final int NEIGHBOUR_RANGE = 1;
  private static final float FILL_RATIO = 0.3f;

  /**
   * @param dataFileSet     the data file set for ping access and mask loading
   * @param params          the grow parameter snapshot
   * @param trsPoint        transform source for depth calculation
   * @param exclusion       pings the fill skips when stepping between pings
   * @param options         engine options for growth limits
   * @param growthContext   parent GrowthContext, or empty
   * @param previousSchool  previously grown school, or empty
   */
  public PingRangeFloodFill(DataFileSet dataFileSet,
                            GrowParameters params,
                            TransducerPose trsPoint,
                            PingExclusion exclusion,
                            EngineOptions options,
                            Optional<GrowthContext> growthContext,
                            Optional<School> previousSchool) {
    super(params, dataFileSet.getPingConfiguration(),
          new CachedTrsDepth(trsPoint), options, growthContext, previousSchool);
    this.grid = new SchoolMask(dataFileSet);
    this.exclusion = exclusion;
  }

  /**
   * Returns the {@link SchoolMask} populated during the fill.
   */
  public SchoolMask getGrid() {
    return grid;
  }

  @Override
  public void markBeam(final PingIndex index, int beamNo, int beamInd, int sampleInd) {
    // Neighbours within the same ping are queued first. The two loops below then step backwards
    // and forwards across pings.
    enqueueNeighbours(index, beamNo, beamInd, sampleInd);

    // Each pass moves one ping further back because of the post-increment. With
    // getMaxMissingPings() = 2 and seed ping 100, pings 99, 98 and 97 are tried.
    int pingNoDiff = 0;
    while (pingNoDiff <= getParams().getMaxMissingPings()) {
      PingIndex pingIndex = grid.getDataFileSet().getPingIndexOrNull(index.getPingNumber() - 1 - pingNoDiff++);
      if (pingIndex != null) {
        // Step further back past excluded pings
        final long beginPingNo = grid.getDataFileSet().getTotalRange().begin().getPingNumber();
        boolean insideRange = true;
        long pingNo;
        // Skipping an excluded ping also increments pingNoDiff. Excluded pings therefore use up
        // the getMaxMissingPings() budget.
        while (exclusion.isExcluded(pingIndex)) {
          pingNo = pingIndex.getPingNumber() - 1;
          pingNoDiff++;
          // The bound is checked before getPingIndex, so getPingIndex is never called for a ping
          // before the start of the total range.
          if (pingNo < beginPingNo) {
            insideRange = false;
            break;
          }
          pingIndex = grid.getDataFileSet().getPingIndex(pingNo);
        }
        if (insideRange) {
          // Only the same beam and its four direct neighbours in the grid are queued in the other
          // ping. Diagonals are not.
          enqueueIfInRange(pingIndex, beamNo, beamInd, sampleInd, NEIGHBOUR_RANGE);
          enqueueIfInRange(pingIndex, beamNo + 1, beamInd, sampleInd, NEIGHBOUR_RANGE);
          enqueueIfInRange(pingIndex, beamNo - 1, beamInd, sampleInd, NEIGHBOUR_RANGE);
          enqueueIfInRange(pingIndex, beamNo, beamInd + 1, sampleInd, NEIGHBOUR_RANGE);
          enqueueIfInRange(pingIndex, beamNo, beamInd - 1, sampleInd, NEIGHBOUR_RANGE);
        }
      }
    }
    pingNoDiff = 0;
    while (pingNoDiff <= getParams().getMaxMissingPings()) {
      // The post-increment runs even when the continue below is taken, so the loop always ends.
      PingIndex pingIndex = grid.getDataFileSet().getPingIndexOrNull(index.getPingNumber() + 1 + pingNoDiff++);
      final long lastPingNo = grid.getDataFileSet().getTotalRange().end().getPingNumber();
      // The end of the total range is exclusive, so pings at or past it are skipped.
      if (pingIndex == null || pingIndex.getPingNumber() >= lastPingNo) {
        continue;
      }
      boolean insideRange = true;
      while (exclusion.isExcluded(pingIndex)) {
        final long pingNo = pingIndex.getPingNumber() + 1;
        pingNoDiff++;
        if (pingNo >= lastPingNo) {
          insideRange = false;
          break;
        }
        pingIndex = grid.getDataFileSet().getPingIndex(pingNo);
      }
      if (insideRange) {
        enqueueIfInRange(pingIndex, beamNo, beamInd, sampleInd, NEIGHBOUR_RANGE);
        enqueueIfInRange(pingIndex, beamNo + 1, beamInd, sampleInd, NEIGHBOUR_RANGE);
        enqueueIfInRange(pingIndex, beamNo - 1, beamInd, sampleInd, NEIGHBOUR_RANGE);
        enqueueIfInRange(pingIndex, beamNo, beamInd + 1, sampleInd, NEIGHBOUR_RANGE);
        enqueueIfInRange(pingIndex, beamNo, beamInd - 1, sampleInd, NEIGHBOUR_RANGE);
      }
    }
  }

  @Override
  public @Nullable PingBeamMask gridFor(PingIndex index) {
    // Creates and caches an empty mask on first access. Returns null for pings that only map to an
    // extrapolated index.
    return grid.getOrLoadMask(new NtDateKey(index));
  }

  @Override
  public void finish() {
    grid.refreshAll();
    // Runs after refreshAll, so masks that are still empty after refreshing are dropped.
    grid.removeExpired();
  }

  /**
   * Returns a copy of the given report, flagged as outside range when the
   * grid just before or just after the grown ping range holds more than
   * {@value FILL_RATIO} of the average count of the grids inside the range.
   */
  public GrowReport checkFill(GrowReport select) {
    // Changes go to a copy, so the report passed in is never modified.
    GrowReport ret = new GrowReport(select);
    // Extreme case, no mask
    if (this.grid.getMasks().isEmpty()) {
      return ret;
    }
    long beginRange = getLowerPing();

    long endRange = getUpperPing();
    int totalCount = 0;
    int numGrids = 0;
    // The end of the total range is exclusive, so the last real ping is end - 1.
    final long totalEndPingNo = this.grid.getDataFileSet().getTotalRange().end().getPingNumber() - 1;
    for (long ii = beginRange; ii <= Math.min(endRange, totalEndPingNo); ii++) {
      PingIndex index = this.grid.getDataFileSet().getPingIndexOrNull(ii);
      if (index != null) {
        NtDateKey ntKey = new NtDateKey(index);
        PingBeamMask mask = this.grid.getMask(ntKey);
        if (mask != null) {
          totalCount += mask.countMaskedBeams();
          numGrids++;
        }
      }
    }
    // If no ping inside the range has a mask, this is 0/0 = NaN. Both comparisons below are then
    // false and the report is not flagged.
    float avgCount = (float) totalCount / (float) numGrids;

    int countLower = 0;
    final PingIndex lowerIndex = this.grid.getDataFileSet().getPingIndexOrNull(beginRange - 1);
    if (lowerIndex != null) {
      NtDateKey ntKey = new NtDateKey(lowerIndex);
      // The boundary masks are removed from the grid while they are counted. A second call
      // therefore sees zero for both and never flags.
      final PingBeamMask bottomMask = this.grid.removeMask(ntKey);
      if (bottomMask != null) {
        countLower = bottomMask.countMaskedBeams();
      }
    }
    int countUpper = 0;
    final PingIndex upperIndex = this.grid.getDataFileSet().getPingIndexOrNull(endRange + 1);
    if (upperIndex != null) {
      NtDateKey ntKey = new NtDateKey(upperIndex);
      final PingBeamMask bottomMask = this.grid.removeMask(ntKey);
      if (bottomMask != null) {
        countUpper = bottomMask.countMaskedBeams();
      }
    }

    // Example: an average of 40 masked beams gives a threshold of 12, so 13 beams in the ping just
    // outside the range flags the report.
    if (countLower > avgCount * FILL_RATIO
        || countUpper > avgCount * FILL_RATIO) {
      ret.setOutsideRange(true);
    }
    return ret;
  }

  /** Applies the erode/dilate filter to every grid in the school mask. */
  public void markAllGrids() {
    // Iterates over the list copy returned by getMasks, not over the map itself.
    for (PingBeamMask dirtyMask : grid.getMasks()) {
      dilateMask(dirtyMask);
    }
  }

  @Override
  protected Ping pingAt(PingIndex index) {
    // Each ping is fetched from the data file set at most once per fill. The cache is never
    // cleared.
    Ping ping = pingCache.get(index);
    if (ping == null) {
      ping = grid.getPing(index);
      pingCache.put(index, ping);
    }
    return ping;
  }
}
