package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.database.ObservationKeys;
import no.torteno.promus.lsss.engine.database.RangeEntry;
import no.torteno.promus.lsss.engine.database.ScatterImportJob;
import no.torteno.promus.lsss.engine.database.SchoolObjectStoreBuilder;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.TableCodes;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.criteria.NtDateKey;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.range.IntRange;

/**
 * Stores the PROMUS scatter of a range of pings: splits the range into intervals of the averaging interval, and for
 * each interval averages the sv of the samples of the interpreted schools over a spherical grid of range, horizontal
 * angle (theta) and vertical angle (phi, 0 pointing up) per acoustic category, and stores the grid (as sV, 4 pi 1852^2
 * sv) with the schools that start in the interval.
 */
public final class SectorIndexing {

    /** sV = 4 pi 1852^2 sv: the nautical area backscattering per metre that the cells store [m^2 nmi^-2 m^-1]. */
    private static final double NAUTICAL_AREA = 4 * Math.PI * 1852 * 1852;

    private final EngineContext engine;
    private final LSSS lsss;
    private final GridConf grid;
    private final List<PingRange> ranges = new ArrayList<>();
    /**
     * Several states can hold at once, one per kind of interval found.
     */
    private final Set<IntervalState> states = EnumSet.noneOf(IntervalState.class);
    private final Set<School> schools = new HashSet<>();
    /**
     * Read through getIntervalCount while computeIntervals adds to it; only that loop writes it.
     */
    private volatile int intervalCount;

    /** One cell of the grid at one frequency. */
    private record CellIndex(int range, int theta, int phi, int frequency) {
    }

    public SectorIndexing(EngineContext engine, PingRange range, PingMapping horizontalGridUnit, double averagingInterval) {
        this.engine = engine;
        this.lsss = engine.getLsss();
        this.grid = engine.getStateManager();
        DataFileSet files = engine.getEchogramState().getDataFileSet();
        PingIndex start = range.begin();
        // An interval closes at the first ping whose distance from its start reaches
        // averagingInterval, and the end is clipped to range.end(). E.g. pings 0.4 apart with an
        // interval of 1.0 close each interval after three steps (1.2). Trailing pings that never
        // reach the interval are not kept.
        for (PingIndex index = start; index != null && index.compareTo(range.end()) < 0; index = files.nextOrNull(index)) {
            PingIndex next = files.nextOrNull(index);
            PingIndex end = next == null || next.compareTo(range.end()) > 0 ? range.end() : next;
            if (horizontalGridUnit.distance(start, end) >= averagingInterval) {
                ranges.add(PingRange.of(start, end));
                start = end;
            }
        }
        // Looked up once for the whole range, so every non-excluded interval gets the same stored
        // state.
        RangeEntry stored = engine.getDatabaseLoader().getDataStore().getRangeEntry(range);
        if (ranges.isEmpty()) {
            states.add(IntervalState.NO_COMPLETE_INTERVALS);
        }
        for (PingRange interval : ranges) {
            if (isExcluded(interval)) {
                states.add(IntervalState.INTERVALS_EXCLUDED);
            } else {
                states.add(stored.isEmpty() ? IntervalState.UNSTORED_INTERVALS : IntervalState.INTERVALS_STORED);
            }
        }
    }

    /**
     * An interval is excluded only when every ping in it is excluded. An interval with no pings
     * counts as excluded.
     */
    private boolean isExcluded(PingRange interval) {
        DataFileSet files = engine.getEchogramState().getDataFileSet();
        for (PingIndex index = interval.begin(); index != null && index.compareTo(interval.end()) < 0; index = files.nextOrNull(index)) {
            if (!engine.getPingExclusion().isExcluded(index)) {
                return false;
            }
        }
        return true;
    }

    /** The complete intervals of the range. */
    public List<PingRange> getRanges() {
        return ranges;
    }

    public Set<IntervalState> getIntervalStates() {
        return states;
    }

    /** The number of pings of the intervals processed so far. */
    public int getIntervalCount() {
        return intervalCount;
    }

    /** The stored schools that are defined on other data than the current PROMUS data. */
    public Set<School> getSchools() {
        return schools;
    }

    /**
     * Stores each interval that is not excluded: deletes what is stored within it, then stores its grid and its
     * schools.
     */
    public void computeIntervals(Survey survey, QualityEnum quality, AsyncHandle handle) {
        ScatterImportJob job = engine.getDatabaseLoader();
        DataFileSet files = engine.getEchogramState().getDataFileSet();
        var dataConf = engine.getWorkCache();
        for (PingRange interval : ranges) {
            // On cancel, intervals already done stay stored and the change notifications at the
            // end are skipped.
            if (handle.isCancelled()) {
                return;
            }
            if (!isExcluded(interval)) {
                var removeScatter = job.getDataStore().buildQuery(job.getDataStore().getRangeEntry(interval));
                var removeSchools = job.getTableCleaner().prepareDeleteRange(interval.toMillisRange());
                var schoolBuilder = new SchoolObjectStoreBuilder(interval, engine.getSchoolStore());
                var batch = schoolBuilder.buildStoreData(lsss, survey, files, dataConf.getDataFileSet(DataType.RAW),
                        dataConf.getDataFileSet(DataType.PROCESSED), job.getTableCleaner());
                for (School school : engine.getSchoolStore().getSchools()) {
                    // Reference comparison: schools on another file set object, or outside the
                    // range, are collected.
                    if (interval.contains(school.getPingIndex()) && (school.getDataFileSet() != files || !school.isInsideRange())) {
                        schools.add(school);
                    }
                }
                var saveSchools = job.getTableCleaner().prepareSave(batch);
                // The removal query was built from the data store before this interval's new
                // object is added at the end, so it does not cover the new rows.
                Stored stored = storeGrid(survey, quality, interval, files);
                var connection = lsss.getDatabaseManager().getDatabaseConnection();
                // Deletes run in their own query before the upserts, so the new rows are not
                // removed with the old ones.
                connection.executeQuery(session -> {
                    removeScatter.execute(session);
                    removeSchools.execute(session);
                });
                connection.executeStatelessQuery(session -> {
                    if (stored != null) {
                        session.upsert(stored.observation());
                        session.upsert(stored.object());
                        session.upsert(stored.scatter());
                        stored.data().forEach(session::upsert);
                    }
                    // Schools are saved even when the interval yields no grid.
                    saveSchools.execute(session);
                });
                if (stored != null) {
                    job.getDataStore().add(stored.object(), List.of(stored.scatter()));
                }
            }
            // Counts every ping of the interval, including excluded pings and excluded intervals.
            intervalCount += interval.getPingCount();
        }
        job.getDataStore().getChangeManager().notifyListeners();
        job.getTableCleaner().notifyChanged();
    }

    /** The rows that store the grid of one interval. */
    private record Stored(Observation observation, ScatterObject3D object, Scatter3D scatter, List<ScatterData3D> data) {
    }

    private Stored storeGrid(Survey survey, QualityEnum quality, PingRange interval, DataFileSet files) {
        // Insertion order is kept, so data rows are built in the order the cells were first
        // summed.
        Map<CellIndex, Map<Integer, Double>> sums = new LinkedHashMap<>();
        Map<CellIndex, Integer> sampleCounts = new HashMap<>();
        List<SchoolSector> sectors = new ArrayList<>();
        List<School> interpreted = engine.getSchoolStore().getSchools().stream().filter(School::hasAssignments).toList();
        float rangeDelta = grid.rangeDelta.getFloatValue();
        float thetaDelta = grid.thetaDelta.getFloatValue();
        float phiDelta = grid.phiDelta.getFloatValue();
        // 0 stands for "not yet set", so an sv range bound of exactly 0 is replaced by the next
        // school's bound.
        float thresholdMin = 0;
        float thresholdMax = 0;
        float frequencyMin = Float.MAX_VALUE;
        float frequencyMax = 0;
        int pings = 0;
        for (PingIndex index = interval.begin(); index != null && index.compareTo(interval.end()) < 0; index = files.nextOrNull(index)) {
            if (engine.getPingExclusion().isExcluded(index)) {
                continue;
            }
            Ping ping = files.getPing(index);
            BeamGridPingItem beams = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
            SchoolSector sector = SchoolSector.fromPing(ping, grid, engine.getDataManager());
            if (beams == null || sector == null) {
                continue;
            }
            pings++;
            sectors.add(sector);
            // With native resolution each ping overwrites the delta, so the last used ping's
            // spacing is stored.
            thetaDelta = grid.thetaUseNative.getBooleanValue() ? (float) Math.toDegrees(beams.averageSpacingY()) : thetaDelta;
            phiDelta = grid.phiUseNative.getBooleanValue() ? (float) Math.toDegrees(beams.averageSpacingX()) : phiDelta;
            List<PingBeamMask> masks = new ArrayList<>();
            List<Map<Integer, Float>> assignments = new ArrayList<>();
            for (School school : interpreted) {
                PingBeamMask mask = school.getPingSet().getMask(new NtDateKey(ping.getNTDate()));
                if (mask != null) {
                    masks.add(mask);
                    assignments.add(school.getFirstChannel().getAssignments());
                    var svRange = school.getConfig().svRange.getValue();
                    thresholdMin = thresholdMin == 0 ? svRange.min() : Math.min(thresholdMin, svRange.min());
                    thresholdMax = thresholdMax == 0 ? svRange.max() : Math.max(thresholdMax, svRange.max());
                }
            }
            for (PowerData power : ping.getNonNullPowerDatas().toList()) {
                // Rows are counted from 1 to match the fan limits.
                int fan = beams.rowOf(power.getChannel()) + 1;
                if (!grid.fanLimits.getValue().containsIncludingEnd(fan)) {
                    continue;
                }
                // In kHz, e.g. 38000 becomes 38.
                int frequency = Math.round(power.getFrequency() / 1000);
                int theta = getThetaCell(power.getChannel(), beams, (float) Math.toRadians(thetaDelta), grid.thetaUseNative.getBooleanValue());
                int phi = getPhiCell(power.getChannel(), beams, (float) Math.toRadians(phiDelta), grid.phiUseNative.getBooleanValue());
                float sampleInterval = grid.rangeUseNative.getBooleanValue() ? power.getSampleDistance() : rangeDelta;
                // The stored range delta is that of the last beam processed.
                rangeDelta = sampleInterval;
                float[] sv = power.getSv();
                for (var cell : getRangeCells(sampleInterval, grid.rangeUseNative.getBooleanValue(), power.getSampleDistance(),
                        power.getOffset(), power.getCount(), Math.max(grid.rangeLimits.getValue().min(), sector.minRange)).entrySet()) {
                    // Cells starting beyond the sector's max range are dropped; a cell that
                    // straddles it is kept whole.
                    if (cell.getKey().begin() * power.getSampleDistance() > sector.maxRange) {
                        continue;
                    }
                    CellIndex key = new CellIndex(cell.getValue(), theta, phi, frequency);
                    // Counts all samples of the cell, inside schools or not, so samples outside
                    // schools enter the mean as zero.
                    sampleCounts.merge(key, cell.getKey().getSize(), Integer::sum);
                    for (int m = 0; m < masks.size(); m++) {
                        BeamMask mask = masks.get(m).peekBeamMask(power.getChannel());
                        for (int s = cell.getKey().begin(); s < cell.getKey().end(); s++) {
                            // A sample inside several schools' masks is added once per school.
                            if (mask.contains(s)) {
                                // The frequency range of the record is that of the beams with school samples
                                frequencyMin = Math.min(frequencyMin, power.getFrequency());
                                frequencyMax = Math.max(frequencyMax, power.getFrequency());
                                for (var category : assignments.get(m).entrySet()) {
                                    sums.computeIfAbsent(key, k -> new HashMap<>()).merge(category.getKey(),
                                            (double) sv[s - power.getOffset()] * category.getValue(), Double::sum);
                                }
                            }
                        }
                    }
                }
            }
        }
        frequencyMin = Math.min(frequencyMin, frequencyMax);
        SchoolSector sector = SchoolSector.mergeAll(sectors);
        // With no used ping there is no sector, and nothing is stored for the interval.
        if (pings == 0 || sector == null) {
            return null;
        }
        // The interval is a scatter object of its own, with the observation of its first ping
        DatabaseTime time = new DatabaseTime(interval.begin().getTimeInMillis());
        short type = TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode();
        var surveyKey = survey.getCompId();
        Observation observation = ObservationKeys.createObservation(new ObservationPK(surveyKey.getNation(),
                surveyKey.getPlatform(), surveyKey.getSurvey(), time.getDate(), time.getTime(), type), files, interval.begin());
        // The duration is in hundredths of a second, e.g. 2500 ms gives 250.
        int duration = (int) ((DatabaseTime.roundMillis(interval.end().getTimeInMillis())
                - DatabaseTime.roundMillis(interval.begin().getTimeInMillis())) / 10L);
        // Each stored interval takes a fresh object number.
        int objectNumber = lsss.getSurveyManager().getWorkData().nextObjectNumber();
        ScatterObject3D object = new ScatterObject3D(new ScatterObject3DPK(surveyKey.getNation(), surveyKey.getPlatform(),
                surveyKey.getSurvey(), objectNumber), time.getDate(), time.getTime(), type, duration);
        short scatterType = ScatterType.PELAGIC.getCode();
        Scatter3D scatter = new Scatter3D(new Scatter3DPK(surveyKey.getNation(), surveyKey.getPlatform(), surveyKey.getSurvey(),
                objectNumber, time.getDate(), time.getTime(), scatterType));
        scatter.setObservationType(type);
        scatter.setDuration(duration);
        scatter.setPingCount(pings);
        scatter.setDistanceInterval((float) PingMapping.DISTANCE.distance(interval));
        scatter.setRangeDelta(rangeDelta);
        scatter.setThetaDelta(thetaDelta);
        scatter.setPhiDelta(phiDelta);
        scatter.setTransducerDepth(sector.depthSum);
        scatter.setRangeMin(sector.minRange);
        scatter.setRangeMax(sector.maxRange);
        scatter.setThetaMin(sector.minBearing);
        scatter.setThetaMax(sector.maxBearing);
        scatter.setPhiMin(Math.min(sector.minAngle, sector.maxAngle));
        scatter.setPhiMax(Math.max(sector.minAngle, sector.maxAngle));
        scatter.setDepthMin(sector.minDepth);
        scatter.setDepthMax(sector.maxDepth);
        scatter.setFrequencyMin(frequencyMin);
        scatter.setFrequencyMax(frequencyMax);
        scatter.setQuality(quality.value);
        scatter.setThresholdMin(thresholdMin);
        scatter.setThresholdMax(thresholdMax);
        List<ScatterData3D> data = new ArrayList<>();
        double total = 0;
        for (var cell : sums.entrySet()) {
            CellIndex key = cell.getKey();
            for (var category : cell.getValue().entrySet()) {
                // The mean sv of the cell times 4 pi 1852^2. E.g. a sum of 1e-6 over 4 samples
                // gives 2.5e-7, times about 4.31e7, which is about 10.8.
                float sv = (float) (NAUTICAL_AREA * category.getValue() / sampleCounts.get(key));
                total += sv;
                data.add(new ScatterData3D(new ScatterData3DPK(surveyKey.getNation(), surveyKey.getPlatform(),
                        surveyKey.getSurvey(), objectNumber, scatterType, time.getDate(), time.getTime(), key.frequency(),
                        category.getKey(), key.range(), key.theta(), key.phi()), sv));
            }
        }
        scatter.setSv((float) total);
        // 100 when any backscatter was stored, 0 otherwise.
        scatter.setPctSv(total > 0 ? 100 : 0);
        return new Stored(observation, object, scatter, data);
    }

    /**
     * The theta cell of a beam: its horizontal angle from the direction of travel, 90 degrees athwart, in steps of
     * the delta (1 for the first step).
     */
    public static int getThetaCell(int channel, BeamGridPingItem beams, float deltaRadians, boolean nativeResolution) {
        double delta = nativeResolution ? beams.averageSpacingY() : deltaRadians;
        // E.g. a beam at 0 rad with a 1-degree delta gives round(90) + 1 = 91.
        return (int) Math.round((Math.PI / 2 + beams.beamYRadians(channel)) / delta) + 1;
    }

    /** The phi cell of a beam: its vertical angle from straight up, in steps of the delta (1 for the first step). */
    public static int getPhiCell(int channel, BeamGridPingItem beams, float deltaRadians, boolean nativeResolution) {
        double delta = nativeResolution ? beams.averageSpacingX() : deltaRadians;
        // E.g. a beam at 30 degrees with a 1-degree delta gives cell 31.
        return (int) Math.round(beams.beamXRadians(channel) / delta) + 1;
    }

    /**
     * The range cells of the samples of a beam from the minimum range on: the runs of samples of each cell, by the
     * cell (1 for the first cell, which starts at the transducer).
     *
     * @param cellSize the range of a cell [m]; with the native resolution each sample is a cell of its own
     */
    public static Map<IntRange, Integer> getRangeCells(float cellSize, boolean nativeResolution, float sampleDistance,
            int offset, int count, float minRange) {
        Map<IntRange, Integer> cells = new LinkedHashMap<>();
        // Starts at the first stored sample or the first sample at or beyond minRange, whichever
        // is later.
        int first = Math.max(offset, (int) Math.ceil(minRange / sampleDistance));
        int start = first;
        int cell = -1;
        // Runs one step past the last sample, where next is -1, so the last run is flushed.
        for (int s = first; s <= offset + count; s++) {
            int next = s == offset + count ? -1
                    : nativeResolution ? s + 1 : (int) Math.floor(s * sampleDistance / cellSize) + 1;
            if (next != cell) {
                // Skips the initial -1 and empty runs.
                if (cell > 0 && s > start) {
                    cells.put(new IntRange(start, s), cell);
                }
                start = s;
                cell = next;
            }
        }
        return cells;
    }
}
