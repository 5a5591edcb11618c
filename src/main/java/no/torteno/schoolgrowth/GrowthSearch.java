package no.torteno.schoolgrowth;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.mask.filter.BeamMaskFilter;
import no.torteno.mask.filter.CompositeFilter;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.mask.filter.PingRangeFilter;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.mask.filter.SchoolFilter;
import no.torteno.mask.filter.SchoolMaskFilter;
import no.torteno.mask.filter.SeedPingFilter;
import no.torteno.viewer.selection.grow.GrowTool;
import no.torteno.beam.cache.ThresholdMasker;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.swing.GuiUtils;

/**
 * Grows schools from seed pings and records which rule rejected each candidate.
 */
final class GrowthSearch {

    private final AsyncHandle handle;
    private final Consumer<Ping> nodeConsumer;
    private final MapViewModel beamSource;
    private final AbstractView2D maskSettings;
    private final SchoolManager pathSettings;
    private final BeamMaskFilter firstCriteria;
    private final BeamMaskFilter secondCriteria;
    private final PlaceholderRule placeholderRule = new PlaceholderRule();
    private final SchoolDetectionConfig growthSettings;
    final MaskRegistry schoolMasks;
    private final List<PairRule> pairRules = new ArrayList<>();
    private final List<PathRule> pathRules = new ArrayList<>();
    private final Map<ColorCriterion, MaskRegistry> ruleResults = new HashMap<>();
    private final ThresholdMasker pathBuilder;

    /**
     * Cache that maps every {@link SonarFile} to its computed {@link BeamMaskSet}.
     *
     * <p>Upcoming pings are loaded into it in the background ahead of the seed loop.
     */
    final LoadingCache<SonarFile, BeamMaskSet> beamCache = CacheBuilder.newBuilder()
            .maximumSize(100)
            .build(CacheLoader.from((ping) -> computeBeams(ping)));

    GrowthSearch(GrowTool growTool, AsyncHandle h, Consumer<Ping> nodeConsumer) {
        this.beamSource = growTool.getGrid();
        this.maskSettings = growTool.getProjection();
        this.pathSettings = growTool.getModel();
        this.growthSettings = growTool.getParameters();
        this.handle = h;
        this.nodeConsumer = nodeConsumer;
        this.firstCriteria = new BeamMaskFilter(this.beamSource.getCache());

        // --- Second filter uses a copy of the configuration with the threshold set to zero ---
        ProfosTransducerParameters cm2 = new ProfosTransducerParameters(this.beamSource.getCache().toXml());
        // The copy is built from the XML of the live parameters, so zeroing its threshold leaves
        // firstCriteria's configuration unchanged.
        cm2.threshold.setFloatValue(0);
        this.secondCriteria = new BeamMaskFilter(cm2);

        // --- Start from the masks of all existing schools ---
        schoolMasks = new MaskRegistry();
        // Starting with every existing school lets CandidateFilter and computeBeams keep new
        // growth out of samples already claimed.
        for (School schoolPath : this.pathSettings.getSchools())
            schoolMasks.mergeFrom(schoolPath.getMask());

        // --- Build rules and per-criterion result registries ---
        pairRules.add(new MaxDistanceRule());
        pairRules.add(new DistanceRangeRule());
        pairRules.add(new ThresholdRule());
        // placeholderRule is never asked matchesPair; passesPairRules substitutes whether
        // secondCriteria rejected a sample. List order decides which failing rule is recorded.
        pairRules.add(placeholderRule);
        pathRules.add(new GroupCountRule());
        for (PairRule cis : this.pairRules) ruleResults.put(cis, new MaskRegistry());
        for (PathRule cis : this.pathRules) ruleResults.put(cis, new MaskRegistry());

        // --- Masker updated with every grown school ---
        this.pathBuilder = new ThresholdMasker(this.beamSource);
    }

    void grow(Consumer<SonarFile> seedProgress, List<SonarFile> valid, SchoolFilter seedFilter) {
        final NeighbourFinder finder = new NeighbourFinder(pathSettings, beamSource.getCache(),
                growthSettings);

        // pending holds the seeds in order and is drained ahead of the seed loop to schedule
        // prefetching, so each ping is queued at most once.
        Deque<SonarFile> pending = new ArrayDeque<>(valid);
        for (SonarFile p : valid) {
            if (handle.isCancelled()) break;
            seedProgress.accept(p);
            // The selection is posted to the Swing thread and not waited for.
            SwingUtilities.invokeLater(() -> beamSource.selectSample(p));
            Ping ping = beamSource.getModel().getPing(p);
            if (p.getMode() != maskSettings.getMode()) continue;

            // Restrict growing to pings near the seed and to candidate samples.
            PingRangeFilter rangeFilter = new PingRangeFilter(
                    growthSettings.maxPingFromSeed.getIntValue(), p, beamSource.getModel(), handle);
            SchoolFilter beamFilter = new CompositeFilter(
                    rangeFilter,
                    new CandidateFilter(this)
            );
            // Load upcoming pings into the cache in the background.
            while (true) {
                SonarFile next = pending.peek();
                // The prefetch window reaches five pings past the range filter's last ping.
                // Example: getMaxPing() 120 queues pings numbered up to 125.
                if (next == null || next.getNumber() > rangeFilter.getMaxPing() + 5) break;
                pending.remove();
                if (p.getMode() == maskSettings.getMode())
                    Exec.CACHED_THREAD_POOL.execute(() -> beamsFor(next));
            }

            // Blocks until the ping is computed; a load of the same key already running on a
            // prefetch thread is awaited rather than repeated. The cache holds at most 100 pings,
            // and an evicted ping is recomputed, which grows its regions and calls nodeConsumer
            // again.
            BeamMaskSet beams = beamCache.getUnchecked(p);

            // Walk every set beam index in the ping.
            for (int bIdx = 0; bIdx < beams.getBeamCount(); bIdx++) {
                BeamMask mask = beams.getMaskOrNull(bIdx);
                if (mask == null) continue;

                // Indexes are read as start/end pairs, two per iteration, so the array length must
                // be even.
                int[] indexes = mask.getCompactBeamMask().getIndexes();
                int self = 0;
                while (self < indexes.length) {
                    int curStart = indexes[self++];
                    int curEnd = indexes[self++];

                    int die = curStart;
                    // Skip samples the seed filter rejects.
                    while (die < curEnd && !seedFilter.acceptPing(ping, bIdx, die)) die++;

                    if (beamFilter.acceptPing(ping, bIdx, die)) {
                        no.torteno.mask.filter.SchoolGrower growerObj = new no.torteno.mask.filter.SchoolGrower(
                                growthSettings.maxMissingPings.getIntValue(),
                                beamFilter,
                                beamSource.getModel(),
                                beamSource.getCache()
                        );
                        growerObj.addSeed(p, new Cell(bIdx, die));
                        growerObj.grow(handle);
                        // Cancellation leaves the grown result unmerged and the model untouched.
                        if (handle.isCancelled()) return;
                        MaskRegistry schoolObj = growerObj.getResult();
                        // Merged before the neighbour and rule checks, so these samples stay
                        // excluded from later growth even if the region is folded into a neighbour
                        // or rejected.
                        schoolMasks.mergeFrom(schoolObj);
                        pathBuilder.updateMasks(schoolObj);
                        if (schoolObj.isEmpty()) continue;

                        // Neighbour search for schools
                        List<School> schoolsNeighbouringThisOne = finder.findNeighbours(schoolObj);
                        // A region touching existing schools is merged into them, and path rules
                        // apply only to brand-new schools.
                        if (!schoolsNeighbouringThisOne.isEmpty()) {
                            // Merge with the neighbouring schools.
                            GuiUtils.invokeNowOrWait(handle, () -> {
                                final School nowSchool = pathSettings.mergeSchools(schoolsNeighbouringThisOne);
                                pathSettings.updateSchool(nowSchool, schoolObj);
                            });
                            continue;
                        }

                        if (!passesPathRules(schoolObj)) continue;

                        // Passed every rule: add as new school.
                        GuiUtils.invokeNowOrWait(handle, () -> pathSettings.createSchool(schoolObj));
                    }
                }
            }
        }
    }

    private BeamMaskSet beamsFor(SonarFile p) {
        return beamCache.getUnchecked(p);
    }

    Map<ColorCriterion, MaskRegistry> getRuleResults() {
        return ruleResults;
    }

    /**
     * Grows regions from every sample of one ping that the combined filter accepts and returns
     * those that pass all pair rules without being rejected by the overlap filter.
     *
     * @param p ping to process
     * @return accepted beam masks
     */
    private BeamMaskSet computeBeams(SonarFile p) {
        Ping ping = beamSource.getModel().getPing(p);

        // Holds the final classified output.
        BeamMaskSet result = new BeamMaskSet(ping);

        // Holds existing school masks and every grown region.
        BeamMaskSet maskRegion = new BeamMaskSet(ping);

        // Start from the masks of existing schools in this ping.
        BeamMaskSet spTmp = schoolMasks.getMask(p);
        // Existing school samples seed maskRegion so the overlap filter flags regions that reach
        // into a school.
        if (spTmp != null) maskRegion.merge(spTmp);

        TrackingFilter overlapTracker = new TrackingFilter(new SchoolMaskFilter(p, maskRegion, false));
        TrackingFilter wrapBC = new TrackingFilter(secondCriteria);

        SchoolFilter composite = new CompositeFilter(
                new SeedPingFilter(ping.getId()),
                growthSettings.createFilter(beamSource.getCache()),
                overlapTracker,
                wrapBC,
                firstCriteria
        );

        // i is the beam (column) and j the sample (row), matching Cell and acceptPing.
        for (int i = 0; i < ping.getGrid().getColumnCount(); i++) {
            for (int j = 0; j < ping.getGrid().getRowCount(); j++) {
                if (!composite.acceptPing(ping, i, j)) continue;

                // The composite check above may have marked the trackers, so they are cleared;
                // hasFailed then reflects only this region's growth.
                overlapTracker.reset();
                wrapBC.reset();

                no.torteno.mask.filter.SchoolGrower growerObj0 =
                        new no.torteno.mask.filter.SchoolGrower(0, composite, beamSource.getModel(), beamSource.getCache());
                // Growth stays in this ping: SeedPingFilter limits it to the seed's ping and the
                // grower allows zero missing pings.
                growerObj0.addSeed(ping.getId(), new Cell(i, j));
                growerObj0.grow(handle);
                if (handle.isCancelled()) continue;

                BeamMaskSet growers = growerObj0.getResult().getMask(ping.getId());
                if (growers == null) continue;

                // Rejected regions are kept in maskRegion too, so later seeds inside them fail the
                // overlap filter and each sample is grown at most once.
                maskRegion.merge(growers);

                // A pair-rule failure is recorded in ruleResults; an overlap failure alone leaves
                // no record.
                if (!passesPairRules(growers, ping, wrapBC.hasFailed()) || overlapTracker.hasFailed())
                    continue;

                result.merge(growers);
            }
        }

        // Runs once per load, on whichever thread loaded the ping.
        nodeConsumer.accept(ping);
        return result;
    }

    /**
     * Evaluates all registered {@link PairRule} criteria for a single beam mask set.
     *
     * <p>For the first failing rule, the corresponding entry in {@link #ruleResults} is updated
     * so that the visualisation layer can colour the beams by their rejection reason.
     *
     * @param elements  grown beam-mask set to evaluate
     * @param ping      parent ping
     * @param bcFailed  {@code true} when the second criteria filter rejected a sample while
     *                  growing {@code elements}
     * @return {@code true} if all pair rules pass, {@code false} otherwise
     */
    private boolean passesPairRules(BeamMaskSet elements, Ping ping, boolean bcFailed) {
        for (PairRule rule : pairRules) {
            boolean thisRuleFailed;
            if (rule == placeholderRule) {
                thisRuleFailed = bcFailed;
            } else {
                thisRuleFailed = !rule.matchesPair(elements, ping,
                        growthSettings, beamSource.getCache());
            }
            // Only the first failing rule records the mask, so each rejected region gets one
            // colour.
            if (thisRuleFailed) {
                ruleResults.get(rule).mergeMask(ping.getId(), elements);
                return false;
            }
        }
        return true;
    }

    private boolean passesPathRules(MaskRegistry schoolObj) {
        for (PathRule rule : pathRules) {
            if (!rule.matchesPath(schoolObj, growthSettings, beamSource.getModel())) {
                // The whole multi-ping registry is recorded under the failing rule.
                ruleResults.get(rule).mergeFrom(schoolObj);
                return false;
            }
        }

        return true;
    }


}
