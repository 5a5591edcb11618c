/*
 * Checks stored scatter data for consistency, for every survey in the database. It loads each
 * survey's scatters and scatter objects and uses Java assertions on them. A 2D fish data object's
 * time must lie within the scatter time ranges. Every other object's date, time and duration must
 * match its first and last scatters. For the survey the verifier was created with, the database
 * sets of objects and scatters are also compared with those held by the storage's binding. The
 * assert statements take effect only when the JVM runs with assertions enabled.
 */
package no.torteno.prombe.lsss.verify;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;

import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.prombe.lsss.engine.database.ScatterBinding;
import no.torteno.prombe.lsss.engine.database.ScatterEntry;
import no.torteno.prombe.lsss.engine.database.ScatterIndex;
import no.torteno.prombe.lsss.engine.database.ScatterStorage;
import no.torteno.prombe.lsss.engine.database.tables.ScatterDataType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.queries.FetchQuery;
import no.torteno.tools.misc.test.TestUtils;
import no.torteno.tools.range.RangeSet;

import org.hibernate.Session;
import org.jspecify.annotations.Nullable;

final class ScatterVerifier {

    private final DatabaseConnection connection;
    private final ScatterStorage engine;
    /**
     * May be null; no survey equals null, so then only the per-object assertions run.
     */
    private final @Nullable Survey survey;

    private ScatterVerifier(DatabaseConnection connection, ScatterStorage engine, @Nullable Survey survey) {
        this.connection = connection;
        this.engine = engine;
        this.survey = survey;
    }

    static void verify(DatabaseConnection connection, ScatterStorage engine, @Nullable Survey survey) {
        new ScatterVerifier(connection, engine, survey).verifyAll();
    }

    private void verifyAll() {
        connection.waitUntilFinished();

        // do all surveys
        List<Survey> surveys = connection.executeFetchQuery(new FetchQuery<>(Survey.class));
        for (Survey each : surveys) {
            verifySurvey(each);
        }
    }

    private void verifySurvey(Survey survey) {
        // Dump all from the database and check
        List<Scatter2D> scatters = connection.executeFetchQuery(LsssQuery.fetch(Scatter2D.class, survey));
        // The time ranges covered by this survey's scatters, used for the fish data check below.
        RangeSet range = ScatterBinding.toRangeSet(scatters);
        connection.executeQuery((Session session) -> {
            // Collects only the objects that are not fish data, so fish data objects are left out
            // of the comparison with the binding's entries.
            Set<ScatterObject2D> objects = new HashSet<>();
            List<ScatterObject2D> dbObjects = LsssQuery.fetch(ScatterObject2D.class, survey).executeAndGetValue(session);
            for (ScatterObject2D db : dbObjects) {
                if (db.getObservationType() == ScatterDataType.SCATTERED_FISH_DATA_2D.getValue()) {
                    // 2D fish data objects are only checked against the scatter time ranges
                    long time = DatabaseTime.toMillis((BaseObservationTimeContainer) db);
                    assert range.contains(time) : db;
                } else {
                    objects.add(db);

                    // Collections.min and max throw NoSuchElementException if the object has no
                    // scatters.
                    Scatter2D first = Collections.min(db.getScatter2Ds(), ScatterBinding.comparator);
                    Scatter2D last = Collections.max(db.getScatter2Ds(), ScatterBinding.comparator);

                    assert db.getObservationDate() == first.getCompId().getObservationDate()
                            && db.getObservationTime() == first.getCompId().getObservationTime() : db + ", " + first;
                    long start = DatabaseTime.toMillis(first);
                    long stop = DatabaseTime.toMillis(last);
                    // Integer arithmetic with truncating division. A first scatter at 0 ms and a
                    // last at 2000 ms with duration 30 give 2000/10 + 30 = 230.
                    long expectedDuration = (stop - start) / 10L + last.getDuration();
                    assert db.getDuration() == expectedDuration : db + ", expected duration: "
                            + expectedDuration;
                }
            }

            // The parameter shadows the field, so this.survey is the one passed to verify. Set
            // equality ignores order and duplicates.
            if (survey.equals(this.survey)) {
                TestUtils.assertEquals(objects, objectsOf(engine.getBinding().getEntries()));
            }
        });

        // Runs after the session callback, comparing the fetched scatters with the binding's
        // index.
        if (survey.equals(this.survey)) {
            TestUtils.assertEquals(new HashSet<>(scatters), scattersOf(engine.getBinding().getIndex()));
        }
    }

    private static Set<ScatterObject2D> objectsOf(Map<Integer, ScatterEntry> map) {
        Set<ScatterObject2D> set = new HashSet<>();
        for (ScatterEntry e : map.values()) {
            set.add(e.getObject());
        }

        return set;
    }

    private static Set<Scatter2D> scattersOf(ScatterIndex index) {
        Set<Scatter2D> set = new HashSet<>();
        // Unions the per-key sets, so a scatter stored under several keys is counted once.
        for (NavigableSet<Scatter2D> scatters : index.getScatters().values()) {
            set.addAll(scatters);
        }

        return set;
    }
}
