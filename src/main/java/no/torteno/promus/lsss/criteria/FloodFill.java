package no.torteno.promus.lsss.criteria;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.masking.BeamMaskErodeDilate;
import no.torteno.korona.util.masking.FullBeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.options.EngineOptions;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * Abstract grid walker used for flood-fill school growing.
 * <p>
 * Concrete subclasses supply the grid-access layer: {@link #gridFor} and
 * {@link #markBeam}. {@link #finish()} is called after the fill queue drains.
 * <p>
 * This class manages traversal — neighbour enqueuing, ping range bounds,
 * mask set/clear — and asks {@link SchoolGrower} whether a cell may be grown.
 * <p>
 * Use {@link SingleFloodFill} for single-ping growing, or
 * {@link PingRangeFloodFill} for multi-ping growing.
 */
public abstract class FloodFill {

  private final GrowParameters params;
  private final BeamGridPingItem configItem;
  private final int maxBeam;
  private final int maxSample;
  private final Queue<GridCell> queue = new ArrayDeque<>();

  private long lowerPing;
  private long upperPing;
  private final SchoolGrower evaluator;

  FloodFill(GrowParameters params, PingConfiguration configuration, DepthSource depthSource, EngineOptions options, Optional<GrowthContext> growthContext, Optional<School> previousSchool) {
    this.params = params;
    BeamGridPingItem configurationItem = configuration.getConfigurationItem(BeamGridPingItem.class);
    if (configurationItem == null) {
      throw new IllegalArgumentException("Not PROMUS data");
    }
    this.configItem = configurationItem;
    // These are zero-based inclusive bounds: rows 0..rowCount-1 and columns 0..beamsPerRow-1.
    maxBeam = configItem.getRowCount() - 1;
    maxSample = configItem.getBeamsPerRow() - 1;
    this.evaluator = new SchoolGrower(params, configItem, depthSource, options, growthContext, previousSchool, null);
  }

  long getLowerPing() { return lowerPing; }
  long getUpperPing() { return upperPing; }

  protected abstract void markBeam(final PingIndex ping, int beamNo, int beamInd, int sampleInd);

  /**
   * Returns the beam mask grid for the given ping index.
   * Single-ping variants check the request matches their ping;
   * multi-ping variants look up the grid by NT date.
   */
  protected abstract @Nullable PingBeamMask gridFor(PingIndex index);

  public abstract void finish();

  public GrowParameters getParams() {
    return params;
  }

  /**
   * Manual growing. Checks the current state, then the selected sample and
   * the samples above and below it on the same beam, and grows from each
   * of them.
   *
   * @return NONE after growing, otherwise the report that blocked growing.
   */
  public GrowReport growFrom(AsyncHandle handle,
                              PingIndex ping,
                              int beamNo, int sampleInd) {
    GrowReport select = evaluateState();
    if (select.hasMessages()) {
      return select;
    }
    // The seed plus four samples above and four below gives nine cells. Samples below 0 are
    // dropped later by enqueueIfInRange.
    int numRange4manSelection = 5;
    List<GridCell> manSelectIndices = new ArrayList<>();
    manSelectIndices.add(new GridCell(ping,
                                      configItem.rowOf(beamNo),
                                      configItem.columnOf(beamNo),
                                      sampleInd));
    for (int ii = 1; ii < numRange4manSelection; ii++) {
      manSelectIndices.add(new GridCell(ping,
                                        configItem.rowOf(beamNo),
                                        configItem.columnOf(beamNo),
                                        sampleInd - ii));
      manSelectIndices.add(new GridCell(ping,
                                        configItem.rowOf(beamNo),
                                        configItem.columnOf(beamNo),
                                        sampleInd + ii));
    }

    // Passes if any one of the nine cells may be grown. Otherwise it returns the report of the
    // last cell.
    GrowReport selectManIndices = evaluateAll(manSelectIndices);
    if (selectManIndices.hasMessages()) {
      return selectManIndices;
    }
    // Each cell starts its own fill. Cells already reached by an earlier fill are no longer
    // unseen, so they are not queued again.
    for (GridCell brIndex : manSelectIndices) {
      growFromNode(handle, brIndex);
    }
    return GrowReport.NONE;
  }

  /** Starts growing a school on the given ping using the given parameters. */
  public void start(AsyncHandle handle,
                     PingIndex ping,
                     int beamInd, int sampleInd, int seedIndex) {
    // The ping window is centred on each seed and reset on every call. For example, seed ping 100
    // with a maximum of 3 pings from the seed allows pings 97..103.
    lowerPing = ping.getPingNumber() - this.params.getMaxPingsFromSeed();
    upperPing = ping.getPingNumber() + this.params.getMaxPingsFromSeed();
    enqueueIfInRange(ping, beamInd, sampleInd, seedIndex, 0);
    drain(handle);
  }

  public void growFromIndex(AsyncHandle handle,
                             PingIndex ping,
                             int beamNo, int sampleInd) {
    start(handle,
          ping,
          configItem.rowOf(beamNo),
          configItem.columnOf(beamNo),
          sampleInd);
  }

  public void growFromNode(AsyncHandle handle,
                            GridCell index) {
    start(handle,
          index.index(),
          index.row(),
          index.column(),
          index.layer());
  }

  /**
   * Drains the expansion queue. Each dequeued cell is evaluated for
   * criteria satisfaction; if growing is permitted, the sample is set inside
   * and its neighbours are enqueued, otherwise it is set outside.
   *
   * @param handle stops the drain when cancelled
   */
  private void drain(AsyncHandle handle) {
    // On cancellation, queued cells are left pending, and finish still runs.
    while (!queue.isEmpty() && !handle.isCancelled()) {
      GridCell current = queue.remove();
      final PingIndex index = current.index();
      final int beamInd = current.row();
      final int beamNo = current.column();
      final int sampleInd = current.layer();
      PingBeamMask beamMaskSet = gridFor(index);
      if (beamMaskSet == null) {
        continue;
      }

      FullBeamMask fullBeamMask = beamMaskSet.getOrCreateBeamMask(this.configItem.indexOf(beamNo, beamInd)).getFullBeamMask();
      // Rejected cells are marked outside so they are never queued again in this mask.
      if (!evaluate(current, false).hasMessages()) {
        fullBeamMask.setInside(sampleInd);
        markBeam(index, beamInd, beamNo, sampleInd);
      } else {
        fullBeamMask.setOutside(sampleInd);
      }
    }
    finish();
  }

  /**
   * Apply erode/dilate mask filter for a single grid to smooth out the result from scatter
   * filling.
   * Algorithm performed:
   * 1. Erode grid to remove smaller areas
   * 2. Dilate grid to make up for the changes from erode
   */
  public void dilateMask(PingBeamMask gridSet) {
    // Eroding and then dilating with the same width removes regions narrower than that width,
    // while the rest regains roughly its original extent.
    final int dilateFilterWidth = this.params.erodeDilateFilterWidth.getIntValue();
    // Beams are 1-based here, running from 1 to getBeamCount().
    for (int ii = 1; ii <= this.configItem.getBeamCount(); ii++) {
      BeamMask mask = gridSet.peekBeamMask(ii);
      if (mask.isEmpty()) {
        continue;
      }
      FullBeamMask fullMask = BeamMaskErodeDilate.dilate(
          BeamMaskErodeDilate.erode(mask.getFullBeamMask(),
                                   dilateFilterWidth),
          dilateFilterWidth);

      mask.getFullBeamMask().replaceValues(fullMask);
      mask.applyFullBeamMask();
    }
  }
  /**
   * Moves only within the same ping; enqueueIfInRange is the path that checks the ping window. The
   * grid must exist for this ping.
   */
  void enqueueNeighbours(PingIndex pingIndex, int beamInd, int beamNo, int sampleInd) {
    PingBeamMask beamMaskSet = gridFor(pingIndex);
    assert beamMaskSet != null;

    if (beamInd > 0) {
      enqueue(pingIndex, beamInd - 1, beamNo, sampleInd, beamMaskSet);
    }
    if (beamInd < maxBeam) {
      enqueue(pingIndex, beamInd + 1, beamNo, sampleInd, beamMaskSet);
    }
    if (beamNo > 0) {
      enqueue(pingIndex, beamInd, beamNo - 1, sampleInd, beamMaskSet);
    }
    if (beamNo < maxSample) {
      enqueue(pingIndex, beamInd, beamNo + 1, sampleInd, beamMaskSet);
    }
    if (sampleInd > 0) {
      enqueue(pingIndex, beamInd, beamNo, sampleInd - 1, beamMaskSet);
    }
    // There is no upper check here because enqueue ignores samples past the mask size.
    enqueue(pingIndex, beamInd, beamNo, sampleInd + 1, beamMaskSet);
  }

  void enqueueIfInRange(PingIndex pingIndex, int beamInd, int beamNo, int sampleInd, int neighbourSize) {
    long pingNo = pingIndex.getPingNumber();
    // neighbourSize widens the window on both sides. For example, 97..103 with neighbourSize 1
    // becomes 96..104.
    if (pingNo >= lowerPing - neighbourSize
        && pingNo <= upperPing + neighbourSize) {
      PingBeamMask beamMaskSet = gridFor(pingIndex);
      if (beamMaskSet == null) {
        return;
      }

      if (beamInd >= 0 && beamInd <= maxBeam) {
        if (beamNo >= 0 && beamNo <= maxSample) {
          if (sampleInd < 0) {
            return;
          }
          enqueue(pingIndex, beamInd, beamNo, sampleInd, beamMaskSet);
        }
      }
    }
  }

  /**
   * Only unseen samples are queued. Because they are marked pending first, a cell enters the queue
   * at most once per mask.
   */
  private void enqueue(PingIndex pingIndex, int beamInd, int beamNo, int sampleInd, PingBeamMask beamMaskSet) {
    FullBeamMask fullBeamMask = beamMaskSet.getBeamMaskAt(beamNo, beamInd).getFullBeamMask();
    if (sampleInd < fullBeamMask.size() && fullBeamMask.isUnseen(sampleInd)) {
      fullBeamMask.setPending(sampleInd);
      queue.add(new GridCell(pingIndex, beamInd, beamNo, sampleInd));
    }
  }

  /**
   * Returns the ping for the given index. Single-ping variants verify the
   * request; multi-ping variants look up the cached ping by index.
   */
  protected abstract Ping pingAt(PingIndex index);

  private GrowReport evaluateState() {
    return evaluator.checkGrown(true);
  }

  private GrowReport evaluateAll(List<GridCell> indices) {
    GrowReport ret = new GrowReport();
    for (GridCell index : indices) {
      ret = evaluate(index, true);
      if (!ret.hasMessages()) {
        return GrowReport.NONE;
      }
    }
    return ret;
  }

  private GrowReport evaluate(GridCell brIndex, boolean isManual) {
    Ping ping = pingAt(brIndex.index());
    return evaluator.canGrowAt(brIndex, isManual, ping);
  }
}
