package no.torteno.promus.lsss.criteria;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.lsss.modules.ModuleManager;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.beammask.TopCandidateFinder;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.lsss.growth.DeferredSaveJobs;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.LeafSchool;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.lsss.engine.database.ScatterImportJob;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Bridges a ping stream to the {@link TopCandidateFinder} and school creation machinery.
 * <p>
 * For each ping it collects top candidates, then for each candidate not yet
 * covered creates and grows a {@link LeafSchool} inline. Saving of accepted
 * leaves runs asynchronously and is bounded by a {@link Semaphore}
 * (max {@value MAX_CONCURRENT} jobs in flight); {@link #runAsync} blocks when
 * the limit is reached.
 * <p>
 * After each leaf completes, its masks are merged into the per-ping grids
 * (so later candidates skip those cells). Accepted leaves are saved
 * asynchronously, handed to the growth context and passed to the section
 * consumer.
 */
public final class GrowEngine implements PingVisitor {

  /** Maximum number of async save jobs that may be in flight at once. */
  private static final int MAX_CONCURRENT = 50;

  private final DataFileSet dataFiles;
  private final PromusSchoolAnalysisModule gridModule;
  private final EngineContext engine;
  private final ScatterImportJob database;
  private final GridSettings engineSettings;
  private final GrowthContext layerSource;
  private final Consumer<? super School> sectionConsumer;
  private final Consumer<SchoolCriterion> failureConsumer;
  private final GrowParameters gridParams;

  private final Map<PingIndex, PingBeamMask> gridCache = new HashMap<>();

  private final Semaphore permits = new Semaphore(MAX_CONCURRENT);
  private final int threadCount;

  /**
   * @param manager        module manager for looking up the grid analysis settings
   * @param engineContext  engine context providing the growth context
   * @param dataFileSet    the data file set for transform construction
   * @param onSection      called with each fully grown leaf school
   * @param onFailure      called with a criterion when a grown leaf fails it
   * @param threadCount    number of worker threads the candidate finder should use
   */
  public GrowEngine(ModuleManager manager,
                   EngineContext engineContext,
                   DataFileSet dataFileSet,
                   Consumer<? super School> onSection,
                   Consumer<SchoolCriterion> onFailure,
                   int threadCount) {
    this.dataFiles = dataFileSet;
    this.gridModule = manager.getModule(PromusSchoolAnalysisModule.class);
    this.engine = engineContext;
    this.database = engineContext.getDatabaseLoader();
    this.engineSettings = engineContext.getGridSettings();
    this.layerSource = engineContext.getSchoolStore();
    this.sectionConsumer = onSection;
    this.failureConsumer = onFailure;
    this.gridParams = new GrowParameters(gridModule.getGrowParameters());
    this.threadCount = threadCount;
  }

  @Override
  public void visit(Ping ping, PingIndex index, AsyncHandle handle) {
    BeamGridPingItem configurationItem = ping.getPingConfiguration()
        .getConfigurationItem(BeamGridPingItem.class);

    // Pings without a beam grid configuration item are skipped; nothing is grown or reported for
    // them.
    if (configurationItem == null) {
      return;
    }

    // growPing receives the sub-handle, so its waitUntilFinished and cancellation checks use that
    // handle rather than the visitor's.
    handle.withSubAsyncHandle(subHandle ->
        growPing(ping, index, configurationItem, subHandle));
  }

  private void growPing(Ping ping,
                        PingIndex pingIndex,
                        BeamGridPingItem beamConfig,
                        AsyncHandle handle) {

    // 1. Build transform and grid
    TransducerPose trsPoint = new TransducerPose(
        new PingTransformWithTangent(dataFiles, pingIndex.getGeographicalPosition()),
        engineSettings.getGeometry());
    // Fetched through the cache, so this is the same instance that markPings later merges into.
    // The coverage checks below therefore see cells taken by leaves grown earlier in this loop.
    PingBeamMask layeredGrid = gridFor(ping);

    // 2. Find candidates
    GrowCheck growCheck = (ping1, candidate) ->
        layeredGrid.peekBeamMaskAt(candidate.column(), candidate.row()).contains(candidate.layer());
    // The finder is given the coverage test over this ping's grid; the ping argument passed to the
    // test is ignored.
    TopCandidateFinder finder = new TopCandidateFinder(
        engine, ping, beamConfig, gridParams, trsPoint, growCheck);

    // 3. Grow each candidate inline
    for (GridCell candidate : finder.findTopCandidates(handle, threadCount)) {
      // The candidate list is fixed before the loop, but the grid grows as each leaf is merged, so
      // coverage is tested again here.
      if (layeredGrid.peekBeamMaskAt(candidate.column(), candidate.row()).contains(candidate.layer())) {
        // Candidate already covered by a previously grown leaf
        continue;
      }

      // A fresh copy per leaf, so the seed fields set below never leak into gridParams, which
      // every leaf copies from.
      GrowParameters leafParams = new GrowParameters(gridParams);
      leafParams.ntDate.setValue(pingIndex.getNTDate());
      // The seed channel is the beam's flat index from its column and row; the seed sample is the
      // candidate's layer.
      leafParams.channelNo.setIntValue(beamConfig.indexOf(candidate.column(), candidate.row()));
      leafParams.sampleIndex.setIntValue(candidate.layer());

      LeafSchool leaf = new LeafSchool(gridModule.getLSSS(), layerSource.getSchoolAspects(),
                                       dataFiles, database.getTableCleaner(), leafParams, pingIndex);
      // Collects save work during growth; it is run later by runAsync, and only for accepted
      // leaves.
      DeferredSaveJobs deferredSaveJobs = new DeferredSaveJobs(leaf.getParameterSet());

      List<SchoolCriterion> criteria = leafParams.createCriteria();

      layerSource.growSchool(leaf, handle, Optional.of(layerSource),
          deferredSaveJobs, schoolMask -> checkPingCount(schoolMask, leafParams));
      // Growing must finish before the leaf's masks and status are read below.
      handle.waitUntilFinished();
      if (handle.isCancelled()) {
        // cancellation: stop now, do not start further schools
        return;
      }
      // Mark grown beams in the grid so later candidates skip already-covered areas
      markPings(leaf);

      // Every grown leaf is already merged into the grids here, accepted or not. A leaf with
      // messages but no note is dropped without a report.
      if (!leaf.getStatus().hasMessages() && !leaf.getStatus().hasNote()) {
        // Save async, deliver to section consumer
        runAsync(leaf, deferredSaveJobs);
        leaf.getStateManager().setFirstCount(0);
        layerSource.addSchool(leaf);
        layerSource.commitSchool(leaf);
        sectionConsumer.accept(leaf);
      } else if (leaf.getStatus().hasNote()) {
        // Report the first criterion the leaf does not satisfy
        for (SchoolCriterion criterion : criteria) {
          // Criteria are checked in createCriteria order, so only the first failing one is
          // reported; if none fails, nothing is reported.
          if (!criterion.isSatisfied(leaf, null)) {
            failureConsumer.accept(criterion);
            break;
          }
        }
      }
    }
  }

  /**
   * Returns {@code null} when the ping count is within the criterion range,
   * or an error message when it is outside the numPingsRange criterion.
   */
  private static java.lang.@Nullable String checkPingCount(SchoolMask schoolMask, GrowParameters leafParams) {
    int numPings = schoolMask.getPingRange().getPingCount();
    FloatRange range = leafParams.numPingsRange.getValue();
    // Example: with the default numPingsRange of 7 to infinity, a school spanning 5 pings gets a
    // message naming 5 and the range.
    if (!range.contains(numPings)) {
      return "Number of pings is " + numPings
          + ", which is outside the criterion " + range;
    }
    return null;
  }

  private void markPings(School school) {
    SchoolMask schoolMask = school.getPingSet();
    // Masks whose ping cannot be found by NT date are skipped.
    schoolMask.getMasks().forEach(nt -> {
      Ping ping = schoolMask.getPingAtNtDate(nt.getNtDate());
      if (ping != null) {
        gridFor(ping).mergeFrom(nt);
      }
    });
  }

  private PingBeamMask gridFor(Ping ping) {
    // Grids are loaded once per ping index and then reused, so merges into a cached grid persist
    // for the life of this engine.
    PingBeamMask beamMaskSet = gridCache.get(ping.getPingIndex());
    if (beamMaskSet == null) {
      beamMaskSet = layerSource.getBeamMasks(ping);
      gridCache.put(ping.getPingIndex(), beamMaskSet);
    }
    return beamMaskSet;
  }

  /**
   * Blocks until a permit is available, then submits the async save+clear job to
   * the thread pool. The permit is released in a {@code finally} block once the
   * job has run.
   */
  private void runAsync(LeafSchool leaf, DeferredSaveJobs deferredSaveJobs) {
    // Acquired before submitting, so the caller blocks while MAX_CONCURRENT jobs are in flight.
    // The finally block frees the permit even if saving or clearing throws.
    permits.acquireUninterruptibly();
    Exec.CACHED_THREAD_POOL.execute(() -> {
      try {
        deferredSaveJobs.runSaveJobs();
        leaf.clearCache();
      } finally {
        permits.release();
      }
    });
  }

  /**
   * Blocks until all in-flight async jobs have finished.
   */
  public void acquireAll() {
    // Returns only when no job holds a permit. The permits are kept, so any later runAsync call
    // would block indefinitely.
    permits.acquireUninterruptibly(MAX_CONCURRENT);
  }
}
