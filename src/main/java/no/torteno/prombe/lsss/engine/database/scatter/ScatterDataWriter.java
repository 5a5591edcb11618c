/*
 * Splits a ping range into whole grid steps of distanceStep along the ping mapping, such as ping
 * number, distance or time. It keeps only the steps that the store reports as unstored and that no
 * exclusion range touches. For each kept step it grids the school-assigned Sv of every ping into
 * range-by-angle cells and queues database inserts. The constructor fixes the interval list, so
 * getPingRanges and getIssues are ready before writeScatter runs. writeScatter calls
 * computeChannelCells per ping, which uses computeCellStats and computeSampleBins; accumulate sums
 * the pings by weight, and buildDatabaseRecords turns the totals into rows.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.config.PrombeGridConf;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.core.BeamDirection;
import no.torteno.prombe.lsss.engine.database.ObservationFactory;
import no.torteno.prombe.lsss.engine.database.ScatterBuffers;
import no.torteno.prombe.lsss.engine.database.ScatterController;
import no.torteno.prombe.lsss.engine.database.grid.BeamSample;
import no.torteno.prombe.lsss.engine.database.grid.BeamWeighting;
import no.torteno.prombe.lsss.engine.database.grid.CellAccumulator;
import no.torteno.prombe.lsss.engine.database.grid.CellInfo;
import no.torteno.prombe.lsss.engine.database.grid.CellKey;
import no.torteno.prombe.lsss.engine.database.grid.FloatOnce;
import no.torteno.prombe.lsss.engine.database.grid.IndexedValue;
import no.torteno.prombe.lsss.engine.database.grid.IntervalStatus;
import no.torteno.prombe.lsss.engine.database.grid.WeightingChain;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.ObservationCategory;
import no.torteno.prombe.lsss.engine.database.tables.ProbeDataType2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2DPK;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;
import no.torteno.tools.range.IntRange;

import org.jspecify.annotations.Nullable;

/**
 * Computes and stores 2D scatter data for the complete, unstored intervals of a ping range.
 */
public final class ScatterDataWriter {

    /**
     * Power data channels are numbered from one. Beam loops start here, and bottom ranges are read
     * at channel minus this value.
     */
    private static final int FIRST_CHANNEL = 1;
    private final PingRange pingRange;
    private final PingMapping pingMapping;
    private final double distanceStep;
    private final LSSS lsss;
    private final DataFileSet dataFileSet;
    private final SchoolManager engineSet;
    private final PingExclusion pingExclusion;
    private final ScatterController storage;
    private final PrombeGridConf settings;
    private final List<PingRange> pingRanges;
    /**
     * Outcome flags gathered while the interval list is built. Several can be set at once, for
     * example when some steps are stored and others are unstored. getIssues returns this live set.
     */
    private final Set<IntervalStatus> issues = EnumSet.noneOf(IntervalStatus.class);
    /**
     * Grid index of the step that holds the start of the ping range. computeIndexRange sets it,
     * and findPingIndex and toFractionalIndex add or subtract it, so grid indices elsewhere are
     * relative to it.
     */
    private int startIndex;
    /**
     * Counts every ping that writeScatter visits, excluded or not, across all intervals and calls;
     * it is never reset.
     */
    private int processedPings;

    /**
     * Schools whose mask for some ping names beams that the ping's power data lacks.
     * computeChannelCells fills it, and it is never cleared.
     */
    private final Set<School> changedRanges = new HashSet<>();

    public ScatterDataWriter(PrombeEngine context, PingRange pingRange, PingMapping pingMapping, double distanceStep) {

        this.pingRange = pingRange;
        this.pingMapping = pingMapping;
        this.distanceStep = distanceStep;
        this.lsss = context.getLsss();
        this.dataFileSet = context.getPingData().getDataFileSet();
        this.engineSet = context.getTransducerRegistry();
        this.pingExclusion = context.getPingData().getPingExclusion();
        this.storage = context.getDatabaseTable();
        this.settings = context.getSettingsDataSource();
        // Must run last: collectUnstoredRanges reads dataFileSet, storage and pingExclusion and
        // sets startIndex, so every field it uses has to be assigned above.
        this.pingRanges = collectUnstoredRanges();
    }

    /**
     * For each channel that has power data and lies in the fan limits, builds one sample span
     * covering the depth band. The scan runs from the sample at the minimum range to the one at
     * the maximum range, or to the end of the data when the maximum is infinite. Example with
     * sample i at depth i and band (10, 50]: samples up to 10 move both ends to 10, and sample 51
     * sets the end to 51 and stops, giving 10 to 51.
     */
    private static BeamMaskSet collectSampleRanges(Ping ping, PrombeGridConf configuration) {
        final BeamMaskSet sampleRanges = new BeamMaskSet(ping);
        final SteeringPingItem beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
        // Without steering data there are no beam angles, so an empty set is returned.
        if (beamAngles == null) return sampleRanges;
        for (int channel = ScatterDataWriter.FIRST_CHANNEL; channel <= beamAngles.getBeamCount(); channel++) {
            final PowerData powerData = ping.getPowerData(channel);
            if (powerData != null && ScatterDataWriter.isChannelIncluded(channel, configuration)) {
                final BeamDirection sampleRange = PingGeometry.createBeamDirection(beamAngles, powerData);
                final FloatRange ranges = configuration.rangeLimits.getValue();
                final int startSample = Math.max(0, powerData.rangeToContainingSampleIndex(ranges.min()));
                // An infinite maximum range means no upper limit; the scan then ends at the last
                // stored sample through the break below.
                final int endSample = Float.isFinite(ranges.max()) ? powerData.rangeToContainingSampleIndex(ranges.max()) : Integer.MAX_VALUE;
                int currentStartSample = startSample;
                int currentEndSample = endSample;
                boolean firstSample = true;
                boolean previousValid = false;
                for (int sampleIndex = startSample; sampleIndex <= endSample; sampleIndex++) {
                    if (sampleIndex < 0) continue;
                    if (sampleIndex >= powerData.getCount()) break;
                    final float sampleValue = sampleRange.getSampleDepth(sampleIndex);
                    // The first scanned sample seeds previousValid, so a beam that starts inside
                    // the band keeps startSample as its start.
                    if (firstSample) {
                        previousValid = ScatterDataWriter.isInBand(sampleValue, configuration.depthLimits.getValue().min(), configuration.depthLimits.getValue().max());
                        firstSample = false;
                    }
                    final boolean currentValid = ScatterDataWriter.isInBand(sampleValue, configuration.depthLimits.getValue().min(), configuration.depthLimits.getValue().max());
                    // While the scan is still outside the band, both ends follow it. If the band
                    // is never reached, the span collapses to the last scanned sample.
                    if (!currentValid && !previousValid) {
                        currentStartSample = sampleIndex;
                        currentEndSample = sampleIndex;
                    }
                    // Leaving the band ends the scan, so only the first in-band stretch of the
                    // beam is kept.
                    if (!currentValid && previousValid) {
                        currentEndSample = sampleIndex;
                        previousValid = false;
                        break;
                    }
                    previousValid = currentValid;
                }
                // If samples ran out while still in the band, the span reaches endSample, capped
                // at the sample count.
                if (previousValid) {
                    currentEndSample = Math.min(endSample, powerData.getCount());
                }
                // Clamping keeps the span inside the ping's stored samples before it is added to
                // the channel's mask.
                currentStartSample = Math.max(currentStartSample, 0);
                currentEndSample = Math.min(currentEndSample, powerData.getCount());
                sampleRanges.requireMask(channel).add(currentStartSample, currentEndSample);
            }
        }
        return sampleRanges;
    }

    /**
     * Fan limits are beam numbers and are inclusive at both ends.
     */
    private static boolean isChannelIncluded(int channel, PrombeGridConf configuration) {
        return channel >= configuration.fanLimits.getValue().min() && channel <= configuration.fanLimits.getValue().max();
    }

    /**
     * The lower bound is exclusive and the upper inclusive: a value equal to min is out, and one
     * equal to max is in.
     */
    private static boolean isInBand(float value, float min, float max) {
        return value > min && value <= max;
    }

    public int getProcessedPings() {
        return processedPings;
    }

    /**
     * Returns the live set, so later calls to writeScatter add to what a caller already holds.
     */
    public Set<School> getChangedRanges() {
        return changedRanges;
    }

    /**
     * Finds the whole grid steps inside pingRange as a half-open range of indices relative to
     * startIndex. begin is the step holding the range start, moved up one when its boundary ping
     * lies before the range. end is the step after the range end, moved down one when its boundary
     * ping lies after the range. Example with a step of 1.0 and a range from 12.3 to 15.6:
     * startIndex is 12, begin 0 moves to 1, and end 4 moves to 3, giving steps 13–14 and 14–15.
     */
    private IntRange computeIndexRange() {
        // An empty ping range yields no steps and leaves startIndex unchanged.
        if (pingRange.isEmpty()) return new IntRange(0, 0);

        final int intervalInPingIndex = (int) Math.floor(pingMapping.valueOf(pingRange.begin()) / distanceStep);

        // Must be set before the lookups below, because findPingIndex and toFractionalIndex are
        // relative to it.
        this.startIndex = intervalInPingIndex;

        int begin = (int) Math.floor(toFractionalIndex(pingRange.begin()));
        final PingIndex index1 = findPingIndex(begin);
        // A missing boundary ping is treated like one before the range, so that partial step is
        // skipped.
        if (index1 == null || index1.getPingNumber() < pingRange.begin().getPingNumber()) begin++;
        int end = (int) Math.ceil(toFractionalIndex(pingRange.end()));
        final PingIndex index2 = findPingIndex(end);
        if (index2 == null || index2.getPingNumber() > pingRange.end().getPingNumber()) end--;

        // A range covering less than one whole step gives an empty result.
        if (begin >= end) return new IntRange(0, 0);

        return new IntRange(begin, end);
    }

    /**
     * Fixed at construction. writeScatter writes these intervals, apart from any it skips for a
     * varying sample distance or missing sector bounds.
     */
    public List<PingRange> getPingRanges() {
        return pingRanges;
    }

    public Set<IntervalStatus> getIssues() {
        return issues;
    }

    /**
     * Turns each whole grid step into a ping range from the ping at its start boundary to the ping
     * at its end boundary. A step is kept only if the store reports it unstored and no exclusion
     * range touches it. Steps with a missing boundary ping or an empty range are dropped without a
     * flag; every other step sets a flag in issues for why it was kept or dropped.
     */
    private List<PingRange> collectUnstoredRanges() {
        final IntRange indexRange = computeIndexRange();
        final List<PingRange> ranges = new ArrayList<>();
        if (indexRange.isEmpty()) {
            // The loop below then runs zero times and the returned list is empty.
            issues.add(IntervalStatus.NO_COMPLETE_INTERVALS);
        }
        for (int index = indexRange.begin(); index < indexRange.end(); index++) {
            final PingIndex startPing = findPingIndex(index);
            final PingIndex endPing = findPingIndex(index + 1);
            if (startPing != null && endPing != null) {
                final PingRange candidate = PingRange.of(startPing, endPing);
                if (!candidate.isEmpty()) {
                    if (storage.getStore().isUnstored(candidate)) {
                        // One excluded ping anywhere in the step is enough to drop the whole step.
                        if (pingExclusion.getExclusionRanges().containsAny(candidate)) {
                            issues.add(IntervalStatus.INTERVALS_EXCLUDED);
                        } else {
                            ranges.add(candidate);
                        }
                    } else {
                        issues.add(IntervalStatus.INTERVALS_STORED);
                    }
                }
            }
        }
        if (!ranges.isEmpty()) {
            issues.add(IntervalStatus.UNSTORED_INTERVALS);
        }
        return ranges;
    }

    /**
     * Converts a relative grid index to the mapped coordinate (index + startIndex) × distanceStep
     * and asks for the ping containing it; returns null when no ping does.
     */
    private @Nullable PingIndex findPingIndex(int pingNumber) {
        return dataFileSet.getContainingPingIndex((pingNumber + startIndex) * distanceStep, pingMapping);
    }

    /**
     * Inverse of findPingIndex: a ping's mapped value in steps relative to startIndex, with a
     * fraction for its place inside a step.
     */
    private double toFractionalIndex(PingIndex pingIndex) {
        return pingMapping.valueOf(pingIndex) / distanceStep - startIndex;
    }

    /**
     * Maps spans of one channel's samples to one-based range bin indices, starting at the bin that
     * holds sectorBounds.minRange. Each bin covers rangeResolution / sampleDistance samples, or
     * one sample with native thickness. Sample indices are shifted down by lowerCutOff and clamped
     * to the data. Example with 1 m resolution, 0.25 m sample distance, minRange 2.5 m, no cut-off
     * and 20 samples: bin 3 gets samples 10 to 12, bin 4 gets 12 to 16, bin 5 gets 16 to 20, and
     * the loop stops at bin 6.
     */
    private static Map<IntRange, Integer> computeSampleBins(float rangeResolution,
                                                            boolean useNativeThickness,
                                                            float sampleDistance,
                                                            int lowerCutOff,
                                                            int sampleCount,
                                                            SectorBounds sectorBounds) {

        float rangeFactor = rangeResolution / sampleDistance;

        float currentUpperIntBorder = sectorBounds.minRange;
        // One-based index of the first bin whose upper border lies beyond minRange.
        int i = (int) Math.floor(currentUpperIntBorder / rangeResolution) + 1;

        if (useNativeThickness) {
            rangeFactor = 1f;
            i = (int) Math.floor(currentUpperIntBorder / sampleDistance) + 1;
        }

        // First sample at or beyond minRange, so the first bin is trimmed to start there instead
        // of at its own lower border.
        int prevUpperSampleInt = Math.max(0, (int) Math.ceil(sectorBounds.minRange / sampleDistance) - lowerCutOff);
        int prevUpperSampleIntSurv = Math.max((int) Math.ceil((i - 1) * rangeFactor) - lowerCutOff, prevUpperSampleInt);

        final Map<IntRange, Integer> sampleBins = new HashMap<>();

        // Runs while the bin's lower border, (i − 1) × rangeFactor, is below the sample count, so
        // a partial last bin is still emitted.
        while (i * rangeFactor < sampleCount + rangeFactor) {

            int currentUpperSampleInt = (int) Math.ceil(i * rangeFactor) - lowerCutOff;

            // Make sure that no bin is outside of the data range.
            currentUpperSampleInt = Math.clamp(currentUpperSampleInt, 0, sampleCount);

            // After clamping, bins past the data repeat the same upper index. Skipping them keeps
            // every emitted span non-empty.
            if (currentUpperSampleInt != prevUpperSampleIntSurv) {
                final IntRange sampleRange = new IntRange(prevUpperSampleIntSurv, currentUpperSampleInt);
                prevUpperSampleIntSurv = currentUpperSampleInt;
                sampleBins.put(sampleRange, i);

            }

            ++i;
        }
        return sampleBins;
    }

    /**
     * With native beam width, the beam number is the bin. Otherwise the beam angle is taken
     * relative to 270 degrees and divided into thetaDelta-wide one-based bins. With a 2 degree
     * step, a beam at 275 degrees gives floor(5 / 2) + 1 = 3, and one at 270 degrees gives 1.
     */
    private static int computeAngleBin(int beamNumber, SteeringPingItem angles, float thetaDeltaInRadians, boolean useNativeBeamWidth) {
        if (useNativeBeamWidth) return beamNumber;
        return (int) Math.floor(Math.toRadians(angles.angleOfBeam(beamNumber) - 270.0f) / thetaDeltaInRadians) + 1;
    }

    /**
     * Adds each cell sample of one ping into the interval's accumulator for the same key, creating
     * the accumulator on first use. weight is the ping's share along the mapping.
     */
    private static void accumulate(Map<CellKey, CellAccumulator> acc, Map<CellKey, BeamSample> cellWeights, double weight) {
        for (Map.Entry<CellKey, BeamSample> entryStored2D : cellWeights.entrySet()) {
            CellAccumulator cell = acc.get(entryStored2D.getKey());
            if (cell == null) {
                cell = new CellAccumulator();
                acc.put(entryStored2D.getKey(), cell);
            }
            cell.add(entryStored2D.getValue(), weight);
        }
    }

    /**
     * Processes each unstored interval on its own. It collects the schools that overlap the
     * interval and visits its pings, gridding only pings inside a school's ping range. It then
     * scales every cell by the summed weight of all non-excluded pings and queues an asynchronous
     * insert of the records from buildDatabaseRecords. Results go to the database and to
     * processedPings and changedRanges; nothing is returned.
     */
    @SuppressWarnings("OverlyLongMethod")
    public void writeScatter(Survey survey, QualityEnum qe, AsyncHandle handle) {
        final SteeringPingItem beamAngles = dataFileSet.getConfigurationItem(SteeringPingItem.class);
        // Without steering data for the file set, nothing is written.
        if (beamAngles == null) return;
        float rangeDelta = settings.deltaRange.getFloatValue();
        boolean nativeRange = settings.useNativeRange.getBooleanValue();
        float thetaDelta = (float) Math.toRadians(settings.deltaTheta.getFloatValue());
        boolean nativeTheta = settings.useNativeTheta.getBooleanValue();
        // Taken once, so all intervals written by this call share one object number.
        int objectId = lsss.getSurveyManager().getWorkData().nextObjectNumber();

        intervals:
        for (PingRange pingRange : pingRanges) {
            // Holds the first native sample distance seen in this interval.
            FloatOnce bandState = new FloatOnce();
            final List<SectorBounds> sectorBoundsList = new ArrayList<>();
            final Map<CellKey, CellAccumulator> acc = new TreeMap<>();

            // Schools whose ping range overlaps the interval.
            final List<School> samples = engineSet.getSchools().stream()
                    .filter(ps -> pingRange.intersects(ps.getPingRange()))
                    .toList();

            // Keyed by ping range, so of two schools with the same range only the later one is
            // kept here. Both still feed minFreq and maxFreq.
            final Map<PingRange, School> samplesMap = new HashMap<>();
            // Starting at opposite extremes lets the first school set both bounds; with no schools
            // they keep these values.
            float minFreq = Float.MAX_VALUE;
            float maxFreq = -Float.MAX_VALUE;
            for (School sample : samples) {
                samplesMap.put(sample.getPingRange(), sample);
                minFreq = Math.min(minFreq, sample.getParameters().sv.getValue().min());
                maxFreq = Math.max(maxFreq, sample.getParameters().sv.getValue().max());
            }
            // Sum of the weights of all non-excluded pings in the interval, whether inside a
            // school or not. It becomes the scale of every cell.
            double pingCount = 0;
            for (PingIndex pingIndex : dataFileSet.getPingIndices(pingRange)) {
                final PingIndex nextOrSame = dataFileSet.nextOrSame(pingIndex);
                if (!pingExclusion.isExcluded(pingIndex)) {
                    // A ping's weight is the mapped distance from it to the ping that nextOrSame
                    // returns.
                    final double weight = pingMapping.distance(pingIndex, nextOrSame);
                    if (isInAnyRange(samplesMap, pingIndex)) {
                        Ping ping = dataFileSet.getPing(pingIndex);
                        if (ping.getNonNullPowerData() != null) {
                            // With native range, every gridded ping must share the first one's
                            // sample distance. A mismatch abandons the whole interval, so its
                            // partial cells are dropped and nothing is stored for it.
                            if (nativeRange && !bandState.assignFirst(ping.getNonNullPowerData().getSampleDistance())) {
                                Log.global.log(Level.WARNING, "The native sample distance varies over the pings. Skipping ping range " + pingRange);
                                continue intervals;
                            }
                            // A ping without sector bounds still adds its weight to pingCount but
                            // contributes no cells.
                            SectorBounds sectorBounds = SectorBounds.fromPing(ping, settings);
                            if (sectorBounds != null) {
                                sectorBoundsList.add(sectorBounds);
                                final Map<CellKey, BeamSample> cellWeights = computeChannelCells(rangeDelta, nativeRange, thetaDelta, nativeTheta, samplesMap, ping, sectorBounds);
                                accumulate(acc, cellWeights, weight);
                            }
                        }
                    }
                    pingCount += weight;
                }
                // Counted even for excluded pings.
                ++processedPings;
                // Cancellation is checked after each ping. Returning here keeps the inserts
                // already queued for earlier intervals and queues none for this one.
                if (handle.isCancelled()) {
                    return;
                }
            }
            // Every cell of the interval shares the same scale.
            for (CellAccumulator cell : acc.values()) {
                cell.setScale(pingCount);
            }

            // The recorded range step becomes the native sample distance. The value stays in
            // rangeDelta for later intervals, where native range binning in computeSampleBins
            // ignores it.
            if (nativeRange) {
                rangeDelta = bandState.value;
            }
            // Native theta records the mean beam width across the fan limits. For example, a lower
            // edge of 210 degrees on the first beam and an upper edge of 330 degrees on the last
            // of 64 beams give 120 / 64 = 1.875 degrees, stored in radians.
            if (nativeTheta) {
                final int startBeam = (int) Math.max(settings.fanLimits.getValue().min(), 1);
                final int endBeam = (int) Math.min(settings.fanLimits.getValue().max(), beamAngles.getBeamCount());
                thetaDelta = (float) Math.toRadians((beamAngles.upperEdgeOf(endBeam) - beamAngles.lowerEdgeOf(startBeam)) / (endBeam - startBeam + 1));
            }

            final CellInfo ss = new CellInfo(acc, pingRange, rangeDelta, thetaDelta, minFreq, maxFreq);
            // Bounds are merged over the gridded pings. When no ping contributed, those of the
            // interval's first ping are used; without those the interval is skipped.
            SectorBounds sectorBounds = SectorBounds.merge(sectorBoundsList);
            if (sectorBounds == null) {
                sectorBounds = SectorBounds.fromPing(dataFileSet.getPing(pingRange.begin()), settings);
                if (sectorBounds == null) continue;
            }
            // Records are built and queued even when no cell was filled.
            ScatterBuffers buffers = buildDatabaseRecords(ss, survey, objectId, sectorBounds, qe);
            final DatabaseQuery query = storage.getStore().createInsertQuery(buffers);
            // The insert runs asynchronously, and its result is not checked here.
            lsss.getDatabaseManager().getDatabaseConnection().asyncExecuteQuery((session) -> query.execute(session));
        }
    }

    /**
     * Computes, per cell, how many of the ping's samples fall inside the depth band and the area
     * of the annular sector they cover, summed over all beams inside the sector's angle range.
     * Range bins run from the bin of minRange to that of maxRange. For each bin, the depths at its
     * two ends pick the case: both in band counts every sample, one in band counts a share found
     * by linear interpolation of depth, and none counts zero.
     */
    private static Map<CellKey, IndexedValue> computeCellStats(SectorBounds sectorBounds,
                                                           SteeringPingItem beamAngles,
                                                           float sampleDistance,
                                                           BeamDirection sampleRange,
                                                           PrombeGridConf configuration) {

        boolean thickness = configuration.useNativeRange.getBooleanValue();
        float delta_range = configuration.deltaRange.getFloatValue();
        boolean nativeThetaRes = configuration.useNativeTheta.getBooleanValue();
        float delta_theta = (float) Math.toRadians(configuration.deltaTheta.getFloatValue());

        int maxSamplesInt;
        float currentUpperIntBorder;

        float minRange = sectorBounds.minRange;
        float maxRange = sectorBounds.maxRange;
        float currentLowerSample;

        float sampleRangeInt;
        float minSampleValue = sectorBounds.minValue;
        float maxSampleValue = sectorBounds.maxValue;
        FloatRange thetaInterval = FloatRange.of(sectorBounds.startAngle, sectorBounds.endAngle);

        float factor = delta_range / sampleDistance;

        // Sample at minRange; the first bin's lower end never falls below it.
        int i = (int) Math.ceil(sectorBounds.minRange / sampleDistance);
        // Last sample within maxRange; bins are cut off here.
        int maxRangeSample = (int) (maxRange / sampleDistance);
        int prevLowerSampleInt = (int) Math.floor(minRange / delta_range) + 1;
        int prevUpperSampleInt = (int) Math.floor(maxRange / delta_range) + 1;

        // Native thickness makes each range bin one sample wide.
        if (thickness) {
            prevLowerSampleInt = (int) Math.floor(minRange / sampleDistance) + 1;
            prevUpperSampleInt = (int) Math.floor(maxRange / sampleDistance) + 1;
            factor = 1f;
        }

        Map<CellKey, IndexedValue> result = new HashMap<>();

        for (int beamNumber = 1; beamNumber <= beamAngles.getBeamCount(); beamNumber++) {
            final double beamAngleInDegrees = beamAngles.angleOfBeam(beamNumber) - 270.0f;
            // The beam width in radians, used as the angle of each sector.
            final double beamAngleInRadians = Math.toRadians(beamAngles.beamWidthOf(beamNumber));
            final int thetaIndex = computeAngleBin(beamNumber, beamAngles, delta_theta, nativeThetaRes);

            // Beams outside the sector's angular span, ends included, add nothing.
            if (thetaInterval.containsIncludingEnd((float) beamAngleInDegrees)) {

                // Each beam starts at the lower border of its first bin, but not below the
                // minRange sample.
                int lastMaxSampleNumber = Math.max((int) Math.ceil((prevLowerSampleInt - 1) * factor), i);

                for (int sampleNumber = prevLowerSampleInt; sampleNumber <= prevUpperSampleInt; sampleNumber++) {

                    final CellKey key = new CellKey(sampleNumber, thetaIndex);

                    int countedSamples;
                    double computedSectorArea;

                    // Upper sample of this bin, capped at maxRange. Once capped, later bins have
                    // equal ends and add zero samples and zero area.
                    maxSamplesInt = Math.min((int) Math.ceil(sampleNumber * factor), maxRangeSample);

                    currentUpperIntBorder = sampleDistance * maxSamplesInt;

                    // The depths at the bin's two ends decide how much of it lies in the band.
                    currentLowerSample = sampleRange.depthAtRange(sampleDistance * lastMaxSampleNumber);
                    sampleRangeInt = sampleRange.depthAtRange(currentUpperIntBorder);

                    if (isInBand(currentLowerSample, minSampleValue, maxSampleValue) &&
                            isInBand(sampleRangeInt, minSampleValue, maxSampleValue)) {
                        countedSamples = maxSamplesInt - lastMaxSampleNumber;
                        computedSectorArea = computeSectorArea((float) lastMaxSampleNumber * sampleDistance, (float) maxSamplesInt * sampleDistance, beamAngleInRadians);

                    } else if (!isInBand(currentLowerSample, minSampleValue, maxSampleValue) &&
                            isInBand(sampleRangeInt, minSampleValue, maxSampleValue)) {

                        // The band is entered inside this bin. The share is the part of the depth
                        // change beyond the band minimum, counted back from the upper end.
                        // Example: a bin from sample 40 to 48 at 0.25 m with depths 9 and 11 and
                        // band (10, 50] gives ceil(8 × 1 / 2) = 4 samples, with area from 11 m to
                        // 12 m.
                        if (currentLowerSample <= minSampleValue) {
                            countedSamples = (int) Math.ceil((maxSamplesInt - lastMaxSampleNumber) * ((sampleRangeInt - minSampleValue) / Math.abs(sampleRangeInt - currentLowerSample)));
                            computedSectorArea = computeSectorArea((float) (maxSamplesInt - countedSamples) * sampleDistance, (float) maxSamplesInt * sampleDistance, beamAngleInRadians);

                        } else {
                            // The lower end lies beyond the band maximum. The share uses the
                            // distance from the upper end's depth to the maximum, and the area is
                            // measured from the bin's lower end.
                            countedSamples = (int) Math.ceil((maxSamplesInt - lastMaxSampleNumber) * ((maxSampleValue - sampleRangeInt) / Math.abs(sampleRangeInt - currentLowerSample)));
                            computedSectorArea = computeSectorArea((float) lastMaxSampleNumber * sampleDistance, (float) (lastMaxSampleNumber + countedSamples) * sampleDistance, beamAngleInRadians);
                        }
                    } else if (isInBand(currentLowerSample, minSampleValue, maxSampleValue) &&
                            !isInBand(sampleRangeInt, minSampleValue, maxSampleValue)) {

                        // The upper end lies at or below the band minimum. The share uses the
                        // lower end's depth above the minimum, and the area starts at the bin's
                        // lower end.
                        if (sampleRangeInt <= minSampleValue) {
                            countedSamples = (int) Math.ceil((maxSamplesInt - lastMaxSampleNumber) * ((currentLowerSample - minSampleValue) / Math.abs(sampleRangeInt - currentLowerSample)));
                            computedSectorArea = computeSectorArea((float) lastMaxSampleNumber * sampleDistance, (float) (lastMaxSampleNumber + countedSamples) * sampleDistance, beamAngleInRadians);

                        } else {
                            // The upper end lies beyond the band maximum. The share uses the lower
                            // end's distance to the maximum, and the area ends at the bin's upper
                            // end.
                            countedSamples = (int) Math.ceil((maxSamplesInt - lastMaxSampleNumber) * ((maxSampleValue - currentLowerSample) / Math.abs(sampleRangeInt - currentLowerSample)));
                            computedSectorArea = computeSectorArea((float) (maxSamplesInt - countedSamples) * sampleDistance, (float) maxSamplesInt * sampleDistance, beamAngleInRadians);
                        }
                    } else {
                        // Both ends outside the band give zero samples and zero area.
                        countedSamples = 0;
                        computedSectorArea = 0.00;
                    }
                    // Beams that share an angle bin add their counts and areas into one cell.
                    final IndexedValue cs = result.get(key);
                    if (cs == null) {
                        result.put(key, new IndexedValue(countedSamples, computedSectorArea));
                    } else {
                        result.put(key, new IndexedValue(cs.sampleCount() + countedSamples, cs.weight() + computedSectorArea));
                    }
                    // The next bin starts where this one ended, so the bins of a beam do not
                    // overlap.
                    lastMaxSampleNumber = maxSamplesInt;
                }
            }

        }

        return result;
    }

    /**
     * Scans the schools' ping ranges and returns true as soon as one contains the ping.
     */
    private static boolean isInAnyRange(Map<PingRange, School> samplesMap, PingIndex pingIndex) {
        for (PingRange range : samplesMap.keySet()) {
            if (range.contains(pingIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grids one ping. For each channel, samples inside the depth-band span are grouped into range
     * bins and applied through a chain built from the assignments of every school whose mask
     * covers this ping, giving one BeamSample per cell. Returns an empty map when the ping lacks
     * steering or power data or no school has a non-empty mask here. Cells are created only where
     * computeCellStats reports in-band samples, and that count and area seed each new BeamSample.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Map<CellKey, BeamSample> computeChannelCells(float rangeDelta,
                                                         boolean nativeRange,
                                                         float thetaDelta,
                                                         boolean nativeTheta,
                                                         Map<PingRange, School> samplesMap,
                                                         Ping ping,
                                                         SectorBounds sectorBounds) {
        final SteeringPingItem beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
        if (beamAngles == null) return Map.of();

        final Map<BeamMaskSet, Map> assignmentsByMask = new HashMap<>();
        boolean hasAssignments = false;

        // Masks covering all the data of the ping
        final BeamMaskSet fullCoverage = new BeamMaskSet(ping);
        final int beamCount = beamAngles.getBeamCount();
        for (int channel = 1; channel <= beamCount; channel++) {
            final PowerData powerData = ping.getPowerData(channel);
            if (powerData != null) {
                // Each channel's full mask spans from zero to offset plus count samples.
                fullCoverage.requireMask(powerData.getChannel()).add(0, powerData.getCount() + powerData.getOffset());
            }
        }

        for (Map.Entry<PingRange, School> entry : samplesMap.entrySet()) {
            if (entry.getKey().contains(ping.getPingIndex())) {
                final School sample = entry.getValue();
                final BeamMaskSet sampleMask = sample.getMask().getMasks().get(ping.getPingIndex());
                if (sampleMask == null) {
                    continue;
                }
                // Merging the school's mask into a copy of full coverage shows whether the mask
                // names beams the ping lacks; such schools are recorded in changedRanges.
                final BeamMaskSet combined = fullCoverage.copy();
                combined.mergeFrom(sampleMask);
                if (!combined.hasSameBeams(fullCoverage)) {
                    this.changedRanges.add(sample);
                }
                // Only non-empty masks take part in weighting the samples below.
                if (!sampleMask.isEmpty()) {
                    assignmentsByMask.put(sampleMask, sample.getFirstChannelInterpretation().getAssignments());
                    hasAssignments = true;
                }
            }
        }
        if (!hasAssignments) return Map.of();

        final PowerData nonNullPowerData = ping.getNonNullPowerData();
        if (nonNullPowerData == null) return Map.of();

        // Per-channel depth-band spans limit which samples are gridded below.
        final BeamMaskSet sampleRanges = collectSampleRanges(ping, settings);
        final BeamDirection sampleRange = PingGeometry.createBeamDirection(beamAngles, nonNullPowerData);
        final float sampleDistance = nonNullPowerData.getSampleDistance();
        nonNullPowerData.getTransducerDepth();
        // Cell statistics come from the geometry and sample distance of the power data returned by
        // getNonNullPowerData, and all channels share them.
        final Map<CellKey, IndexedValue> cellStats = computeCellStats(sectorBounds, beamAngles, sampleDistance, sampleRange, settings);

        final Map<CellKey, BeamSample> result = new HashMap<>();
        for (int channel = 1; channel <= beamCount; channel++) {
            final PowerData powerData = ping.getPowerData(channel);
            if (powerData != null) {
                final BeamMask mask = sampleRanges.requireMask(powerData.getChannel());
                // An empty depth-band span means the channel contributes nothing.
                if (!mask.isEmpty()) {
                    final List<BeamWeighting> assignments = new ArrayList<>();
                    for (Map.Entry<BeamMaskSet, Map> entry : assignmentsByMask.entrySet()) {
                        final BeamMask channelMask = entry.getKey().getMask(powerData.getChannel());
                        if (channelMask != null) {
                            assignments.add(new BeamWeighting(channelMask, entry.getValue()));
                        }
                    }
                    // Only schools that have a mask for this channel weight its samples.
                    final WeightingChain resolver = new WeightingChain(assignments);
                    final Map<IntRange, Integer> sampleBins = computeSampleBins(rangeDelta, nativeRange, powerData.getSampleDistance(), powerData.getOffset(), powerData.getCount(), sectorBounds);
                    final int thetaIndex = computeAngleBin(powerData.getChannel(), beamAngles, thetaDelta, nativeTheta);
                    final float[] sv = powerData.getSv();
                    final float frequency = powerData.getFrequency();
                    for (Map.Entry<IntRange, Integer> binEntry : sampleBins.entrySet()) {
                        final int rangeIndex = binEntry.getValue();
                        final CellKey key = new CellKey(rangeIndex, thetaIndex);
                        // With angle bins wider than a beam, several channels share a key and add
                        // into the same BeamSample.
                        BeamSample cellWeight = result.get(key);
                        final IntRange bin = binEntry.getKey();
                        boolean created = false;
                        if (cellWeight == null) {
                            created = true;
                            final IndexedValue stat = cellStats.get(key);
                            final int sampleCount = stat != null ? stat.sampleCount() : 0;
                            // Cells without in-band samples according to computeCellStats get no
                            // BeamSample, so their samples are dropped.
                            if (sampleCount == 0) {
                                continue;
                            }
                            cellWeight = new BeamSample(sampleCount, cellStats.get(key).weight());
                        }
                        for (int sample = bin.begin(); sample < bin.end(); sample++) {
                            // Only samples inside the channel's depth-band span are applied.
                            if (mask.contains(sample)) {
                                resolver.apply(cellWeight, sv[sample], sample, frequency);
                            }
                        }
                        // New cells are stored after their samples are applied; existing cells
                        // were updated in place.
                        if (created) {
                            result.put(key, cellWeight);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Area of an annular sector between two ranges: angle × (upper² − lower²) / 2. For example,
     * 0.02 rad from 10 m to 12 m gives 0.02 × 44 / 2 = 0.44 m².
     */
    private static double computeSectorArea(double lowerRange, double upperRange, double angle) {
        return angle * (upperRange * upperRange - lowerRange * lowerRange) / 2d;
    }

    /**
     * Builds the records of one interval: one observation keyed by survey and by the date and time
     * of the interval's first ping, one object row under objectId, and one Scatter2D header with
     * grid and interval metadata. It adds a ScatterData2D row per channel for each cell with more
     * than one sample. A root cell at key (0, 0) sums every cell's counts, weights and per-channel
     * weighted shares, and its per-channel means give the header's Sv.
     */
    @SuppressWarnings({"OverlyLongMethod", "OverlyCoupledMethod"})
    private ScatterBuffers buildDatabaseRecords(CellInfo spec, Survey survey, int objectId, SectorBounds sectorBounds, QualityEnum quality) {
        ScatterBuffers databaseRecords = new ScatterBuffers();

        final ScatterObject2DPK scatter2DPK = new ScatterObject2DPK(survey.getCompId().getNation(), survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(), ProbeDataType2D.PROMBE_DATA_2D.getCode(), objectId);

        PingIndex firstPingIndex = spec.getRange().begin();
        DatabaseTime databaseTime = new DatabaseTime(firstPingIndex.getTimeInMillis());
        ObservationPK observation2DPK = new ObservationPK(survey.getCompId().getNation(), survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(), databaseTime.getDate(), databaseTime.getTime(), ObservationCategory.SCATTERED_FISH_DATA_2D.getCode());

        Observation observation = ObservationFactory.createObservation(observation2DPK, dataFileSet, firstPingIndex);
        databaseRecords.observations.add(observation);

        ScatterObject2D pelagic2D = new ScatterObject2D(scatter2DPK, 0, 0, observation.getCompId().getObservationType(), 0);

        databaseRecords.objectsById.put(objectId, pelagic2D);

        // This is a derived Scatter2D with only one scatter type, PELAGIC_2D.
        final Scatter2DPK scatter2DPK2D = new Scatter2DPK(
                survey.getCompId().getNation(), survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(), ProbeDataType2D.PROMBE_DATA_2D.getCode(), pelagic2D.getCompId().getObject2D(),
                observation.getCompId().getObservationDate(), observation.getCompId().getObservationTime(), Habitat2D.PELAGIC_2D.getCode());
        Scatter2D scatter2D = new Scatter2D(scatter2DPK2D);
        scatter2D.setObservationType(observation.getCompId().getObservationType());
        scatter2D.setDuration((int) spec.getDuration());
        scatter2D.setDistanceInterval((float) spec.getDistance());
        scatter2D.setPingCount(spec.getRange().getPingCount());

        // The nominal step replaces the measured value for the mapping in use. For TIME the step
        // is taken as seconds and stored in hundredths, so 60 s becomes 6000.
        switch (pingMapping) {
            case NUMBER -> scatter2D.setPingCount((int) distanceStep);
            case DISTANCE -> scatter2D.setDistanceInterval((float) distanceStep);
            case TIME -> scatter2D.setDuration((int) (distanceStep * 100)); // seconds to hundredths
        }

        scatter2D.setRangeDelta(spec.getRangeDelta());
        scatter2D.setThetaDelta(spec.getAngleDegrees());
        scatter2D.setRangeMin(sectorBounds.minRange);
        scatter2D.setRangeMax(sectorBounds.maxRange);
        scatter2D.setUpperInterpretationDepth(sectorBounds.minValue);
        scatter2D.setLowerInterpretationDepth(sectorBounds.maxValue);
        scatter2D.setThetaMin(sectorBounds.startAngle);
        scatter2D.setThetaMax(sectorBounds.endAngle);
        scatter2D.setTransducerDepth(sectorBounds.transducerDepth);
        scatter2D.setQuality(quality.value);
        scatter2D.setThresholdMin(spec.getThresholdMin());
        scatter2D.setThresholdMax(spec.getThresholdMax());
        // Bottom depth bounds over every ping of the interval.
        FloatRange bdr = computeBottomDepthRange(spec.getRange());
        scatter2D.setBottomDepthMin(bdr.min());
        scatter2D.setBottomDepthMax(bdr.max());
        databaseRecords.scatters.add(scatter2D);

        // SPECIAL CASE: collect total analysis result into the root cell
        final CellAccumulator rootChannelCell = new CellAccumulator();
        final List<Map<CellKey, CellAccumulator>> channelMaps = new ArrayList<>();

        final Map<CellKey, CellAccumulator> channelRootMap = new HashMap<>();
        // writeCells later writes this root cell at range bin 0 and angle bin 0.
        channelRootMap.put(new CellKey(0, 0), rootChannelCell);
        channelMaps.add(channelRootMap);

        double overallAreaSv = 0;
        int nonEmptyCells = 0;
        float minDepthMin = Float.MAX_VALUE;
        float maxDepthMax = -Float.MAX_VALUE;

        for (Map.Entry<CellKey, CellAccumulator> cellEntry : spec.getCells().entrySet()) {
            final CellKey key = cellEntry.getKey();
            final CellAccumulator channelCell = cellEntry.getValue();
            // Only cells with merges feed the overall mean used for pctSv.
            if (channelCell.getMergeCount() > 0) {
                overallAreaSv += channelCell.getMeanSum();
                ++nonEmptyCells;
            }

            final List<CellAccumulator> targetCells = new ArrayList<>();
            // The rounded mean value is stored with each row of this cell. Its smallest and
            // largest values over cells with samples become the header's frequency bounds.
            final int rangeIndex = (int) Math.round(channelCell.getMeanValue());
            if (channelCell.getSampleCount() > 0) {
                minDepthMin = Math.min(minDepthMin, rangeIndex);
                maxDepthMax = Math.max(maxDepthMax, rangeIndex);
            }
            // targetCells holds only the root cell, so every cell's totals roll up into it.
            targetCells.add(rootChannelCell);

            for (CellAccumulator cell : targetCells) {
                cell.sampleCount += channelCell.sampleCount;
                cell.sumValue += channelCell.sumValue;
                cell.weight += channelCell.weight;
                cell.sumBeam += channelCell.sumBeam;
            }

            int channel = 0;
            for (Map.Entry<Integer, Double> entry : channelCell.getNormalizedWeights().entrySet()) {
                channel = entry.getKey();
                // Cells with one sample or none emit no rows and add nothing to the root's channel
                // values, although their counts and weights were already added above.
                if (cellEntry.getValue().sampleCount > 1) {
                    final ScatterData2DPK scatterPK2D = new ScatterData2DPK(
                            survey.getCompId().getNation(), survey.getCompId().getPlatform(),
                            survey.getCompId().getSurvey(), ProbeDataType2D.PROMBE_DATA_2D.getCode(), pelagic2D.getCompId().getObject2D(),
                            scatter2D.getCompId().getScatterType2D(), observation.getCompId().getObservationDate(),
                            observation.getCompId().getObservationTime(), channel,
                            cellEntry.getKey().rangeBin(), cellEntry.getKey().thetaBin());
                    final ScatterData2D scatterData2D = new ScatterData2D(scatterPK2D, rangeIndex, entry.getValue().floatValue());
                    databaseRecords.scatterData.add(scatterData2D);

                    // The channel's normalized weight times the cell weight, so the root's later
                    // division by its own weight gives a weight-averaged value.
                    final double channelCellValue = entry.getValue() * channelCell.weight;
                    for (CellAccumulator cell : targetCells) {
                        ScatterDataWriter.addToCell(cell, channel, channelCellValue);
                    }
                }
            }
        }
        // Mean of the merged cells' mean sums; zero when no cell had merges.
        scatter2D.setPctSv(nonEmptyCells == 0 ? 0 : (float) (overallAreaSv / nonEmptyCells));
        scatter2D.setFrequencyMin(minDepthMin);
        scatter2D.setFrequencyMax(maxDepthMax);
        double svMean = 0;
        // Channel 0 is skipped. Example: a root weight of 10 with channel values 4 and 6 gives an
        // Sv of 0.4 + 0.6 = 1.0.
        for (Map.Entry<Integer, Double> entry : rootChannelCell.values.entrySet()) {
            final int channel = entry.getKey();
            if (channel == 0) continue;
            svMean += entry.getValue() / rootChannelCell.weight;
        }
        scatter2D.setSv((float) svMean);

        // channelMaps holds only the root map, so this writes the root cell's per-channel rows.
        for (Map<CellKey, CellAccumulator> cells : channelMaps) {
            writeCells(databaseRecords, cells, survey, observation, pelagic2D);
        }

        return databaseRecords;
    }

    /**
     * Spans the depths the bottom reaches at both edge angles of the channels, over every ping of
     * the range that carries bottom ranges. Each bottom range and edge angle becomes a point, is
     * moved into the ping frame, and its negated z expands the range.
     */
    private FloatRange computeBottomDepthRange(PingRange pingRange) {
        final FloatRangeBuilder builder = new FloatRangeBuilder();
        final SteeringPingItem beamAngles = dataFileSet.getConfigurationItem(SteeringPingItem.class);
        if (beamAngles != null) {
            dataFileSet.getPingIndices(pingRange).forEach(pingIndex -> {
                final Ping p = dataFileSet.getPing(pingIndex);
                final BottomRangesSubDatagram br = p.getPingItem(BottomRangesSubDatagram.class);
                if (br != null) {
                    for (int channel = ScatterDataWriter.FIRST_CHANNEL; channel < beamAngles.getBeamCount(); ++channel) {
                        final float bottomRange = br.getChannelRanges()[channel - ScatterDataWriter.FIRST_CHANNEL];
                        for (float angle : new float[]{beamAngles.lowerEdgeOf(channel), beamAngles.upperEdgeOf(channel)}) {
                            final Vec3 vec = PingGeometry.toPingFrame(p, GeometryUtils.polarToCartesian(bottomRange, Math.toRadians(angle)).toVec3());
                            if (vec != null) {
                                // Points that the ping-frame transform returns as null are
                                // ignored.
                                builder.expand(-vec.z());
                            }
                        }
                    }
                }
            });
        }
        return builder.toFloatRange();
    }

    /**
     * Adds one ScatterData2D row per channel value of each cell, keyed by the cell's range and
     * angle bins and the pelagic scatter type. The value is the channel sum divided by the cell
     * weight, made finite by toFiniteFloat before storing.
     */
    private static void writeCells(ScatterBuffers buffers, Map<CellKey, CellAccumulator> cells, Survey survey, Observation observation, ScatterObject2D pelagic2D) {
        for (Map.Entry<CellKey, CellAccumulator> cellEntry : cells.entrySet()) {
            final CellKey key = cellEntry.getKey();
            final int rangeIndex = (int) Math.round(cellEntry.getValue().getMeanValue());
            for (Map.Entry<Integer, Double> entry : cellEntry.getValue().values.entrySet()) {
                ScatterData2DPK pk = new ScatterData2DPK(survey.getCompId().getNation(), survey.getCompId().getPlatform(),
                        survey.getCompId().getSurvey(), ProbeDataType2D.PROMBE_DATA_2D.getCode(), pelagic2D.getCompId().getObject2D(),
                        Habitat2D.PELAGIC_2D.getCode(), observation.getCompId().getObservationDate(),
                        observation.getCompId().getObservationTime(), entry.getKey(), key.rangeBin(), key.thetaBin());
                final double value = entry.getValue() / cellEntry.getValue().weight;
                final ScatterData2D scatter = new ScatterData2D(pk, rangeIndex, DatabaseUtils.toFiniteFloat(value));
                buffers.scatterData.add(scatter);
            }
        }

    }

    /**
     * Returns the accumulator for the key, inserting a new empty one on first use so later
     * additions land in the map.
     */
    private static CellAccumulator getOrCreateCell(Map<CellKey, CellAccumulator> channelMap, CellKey key) {
        CellAccumulator channelCell = channelMap.get(key);
        if (channelCell == null) {
            channelCell = new CellAccumulator();
            channelMap.put(key, channelCell);
        }
        return channelCell;
    }

    /**
     * Adds value to the channel's running sum, starting from zero for a channel not yet present.
     */
    private static void addToCell(CellAccumulator channelCell, int channel, double value) {
        Double channelCellValue = channelCell.values.get(channel);
        if (channelCellValue == null) {
            channelCellValue = 0.0d;
        }
        channelCell.values.put(channel, channelCellValue + value);
    }
}
