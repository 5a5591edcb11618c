package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.TableCodes;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.swing.WorkerDialog;

/**
 * The PROMUS scatter stored in the database for the survey: the scatter objects of the stored intervals with their
 * Scatter3D rows, kept in memory; it builds the queries that delete the scatter of a range.
 */
public final class DataStore {

    /** Orders Scatter3D rows by their time, then by scatter type. */
    static final Comparator<Scatter3D> BY_TIME = Comparator.comparingLong((Scatter3D s) -> DatabaseTime.toMillis(s.getCompId()))
            .thenComparingInt(s -> s.getCompId().getScatterType3D());

    /**
     * For each object the delete query runs through these tables in this order, and deletes the
     * Observation row after them.
     */
    private static final String[] TABLES = {"ScatterData3D", "Scatter3D", "ScatterObject3D"};

    private final LSSS lsss;
    private final Map<Integer, ScatterSeries> series = new HashMap<>();
    private final ChangeManager changeManager = new ChangeManager();

    DataStore(LSSS lsss) {
        this.lsss = lsss;
    }

    /** Loads the stored scatter of the survey now and whenever the survey changes. */
    void reset() {
        // The load runs in a worker dialog that cannot be cancelled, now and on each later survey
        // change.
        lsss.getConfigurationManager().getSurveyConf().mSurvey.subscribe(unused -> new WorkerDialog(
                lsss.getReferenceComponent(), "Fetching PROMUS scatter from database...").startWithoutCancel(this::load));
    }

    private void load() {
        // The lock is held for the whole fetch, so other methods wait until the in-memory series
        // match the database.
        synchronized (series) {
            series.clear();
            Survey survey = lsss.getConfigurationManager().getSurveyConf().getSurvey();
            if (survey != null) {
                var connection = lsss.getDatabaseManager().getDatabaseConnection();
                for (ScatterObject3D object : connection.executeFetchQuery(LsssQuery.fetch(ScatterObject3D.class, survey))) {
                    // Only objects of the scattered fish type are kept; Scatter3D rows of any
                    // other object are dropped below.
                    if (object.getObservationType() == TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode()) {
                        series.put(object.getCompId().getObject3D(), new ScatterSeries(object));
                    }
                }
                for (Scatter3D scatter : connection.executeFetchQuery(LsssQuery.fetch(Scatter3D.class, survey))) {
                    ScatterSeries s = series.get(scatter.getCompId().getObject3D());
                    if (s != null) {
                        s.scatterSet.add(scatter);
                    }
                }
            }
        }
        // Listeners are notified outside the lock, and also when there is no survey and the series
        // are simply cleared.
        finish();
    }

    /** Keeps the scatter object and the Scatter3D rows of a newly stored interval. */
    public void add(ScatterObject3D object, List<Scatter3D> scatters) {
        // A series with the same object id is replaced. Listeners are not notified here; that is
        // left to finish().
        ScatterSeries s = new ScatterSeries(object);
        s.scatterSet.addAll(scatters);
        synchronized (series) {
            series.put(object.getCompId().getObject3D(), s);
        }
    }

    /** The stored scatter within the pings. */
    public RangeEntry getRangeEntry(PingRange range) {
        Range<Long> millis = range.toMillisRange();
        List<ScatterSeries> inRange = new ArrayList<>();
        synchronized (series) {
            for (ScatterSeries s : series.values()) {
                // A series counts as in range by the time of its first row only. Empty series are
                // skipped but stay in the map.
                if (!s.scatterSet.isEmpty() && millis.contains(DatabaseTime.toMillis(s.scatterSet.first().getCompId()))) {
                    inRange.add(s);
                }
            }
        }
        return new RangeEntry(millis, inRange);
    }

    /** Forgets the scatter of the entry and returns the query that deletes it from the database. */
    public DatabaseQuery buildQuery(RangeEntry entry) {
        List<ScatterObject3D> objects = new ArrayList<>();
        synchronized (series) {
            for (ScatterSeries s : entry.getSeries()) {
                // The series leave memory as soon as the query is built, not when it runs.
                series.remove(s.getScatterObject().getCompId().getObject3D());
                objects.add(s.getScatterObject());
            }
        }
        // The query holds its own list of objects, so later changes to the series map do not
        // change what it deletes.
        return session -> {
            for (ScatterObject3D object : objects) {
                var key = object.getCompId();
                for (String table : TABLES) {
                    session.createMutationQuery("delete from " + table + " a where a.compId.nation = :nation"
                            + " and a.compId.platform = :platform and a.compId.survey = :survey and a.compId.object3D = :object")
                            .setParameter("nation", key.getNation()).setParameter("platform", key.getPlatform())
                            .setParameter("survey", key.getSurvey()).setParameter("object", key.getObject3D()).executeUpdate();
                }
                // The Observation row is found by the date, time and type stored on the scatter
                // object, not by the object id.
                session.createMutationQuery("delete from Observation a where a.compId.nation = :nation"
                        + " and a.compId.platform = :platform and a.compId.survey = :survey"
                        + " and a.compId.observationDate = :date and a.compId.observationTime = :time"
                        + " and a.compId.observationType = :type")
                        .setParameter("nation", key.getNation()).setParameter("platform", key.getPlatform())
                        .setParameter("survey", key.getSurvey()).setParameter("date", object.getObservationDate())
                        .setParameter("time", object.getObservationTime()).setParameter("type", object.getObservationType())
                        .executeUpdate();
            }
        };
    }

    /** Tells the listeners that the stored scatter changed. */
    void finish() {
        changeManager.notifyListeners();
    }

    /** The time ranges [ms since 1970] of the stored intervals. */
    public RangeSet<Long> getRanges() {
        RangeSet<Long> ranges = new ArrayRangeSet<>();
        synchronized (series) {
            for (ScatterSeries s : series.values()) {
                for (Scatter3D scatter : s.scatterSet) {
                    long begin = DatabaseTime.toMillis(scatter.getCompId());
                    // Each row covers 10 ms per unit of duration, and at least one unit. A
                    // duration of 50 gives begin to begin + 500 ms, and a duration of 0 gives 10
                    // ms.
                    ranges.add(begin, begin + 10L * Math.max(scatter.getDuration(), 1));
                }
            }
        }
        return ranges;
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }
}
