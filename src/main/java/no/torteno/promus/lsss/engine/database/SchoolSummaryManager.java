/*
 * Keeps an in-memory view of the current survey's PROMUS school scatter objects, keyed by object3D
 * number, plus two code registries that map school-grow and preprocess settings strings to their
 * integer codes. The caches are refilled from the database when the survey changes and are updated
 * at once by upsertAll and deleteInRange, with each change announced through the change manager.
 * Those two methods return deferred queries that write or remove the matching rows on a stateless
 * session, and a delete ends by removing orphaned grow, preprocess and observation rows.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.ObservationTypes;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.database.DatabaseColumn;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;
import no.torteno.tools.database.queries.DeleteQuery;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.database.queries.StatelessDatabaseQuery;
import no.torteno.tools.database.queries.StatelessValuedDatabaseQuery;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.WorkerDialog;

import org.hibernate.StatelessSession;

/**
 * Caches the PROMUS school scatter objects of the current survey and the codes
 * of their settings, and builds the queries that store and delete them.
 */
public final class SchoolSummaryManager {

    /**
     * Column shared by every per-object school table; buildDeleteQuery matches rows on it.
     */
    private static final DatabaseColumn object3DColumn = new DatabaseColumn("object3D");
    private final LSSS lsss;
    /**
     * Cached scatter objects keyed by object3D; a later object with the same number replaces the
     * earlier one.
     */
    private final Map<Integer, ScatterObject3D> scatterObjects = new HashMap<>();
    /**
     * Registries start with a maximum of 0 until fetchFromDatabase resets them to -1, so a code
     * requested before the first fetch is 1.
     */
    private final CodeRegistry schoolGrowCodes = new CodeRegistry();
    private final CodeRegistry preprocessCodes = new CodeRegistry();
    private final ChangeManager changeManager = new ChangeManager();

    public SchoolSummaryManager(LSSS lsss) {
        this.lsss = lsss;
    }

    /**
     * Whenever mSurvey delivers a value, the cache is refetched inside a worker dialog that cannot
     * be cancelled; the delivered survey is ignored and fetchFromDatabase reads the current one
     * from the configuration.
     */
    public void reloadFromDatabase() {
        this.lsss.getConfigurationManager().getSurveyConf().mSurvey
                .subscribe(survey -> new WorkerDialog(
                        this.lsss::getReferenceComponent,
                        "Fetching PROMUS school summary from database..."
                ).startWithoutCancel(this::fetchFromDatabase));
    }

    private void fetchFromDatabase() {
        // All caches are cleared first, so with no survey selected they stay empty and listeners
        // are still notified.
        scatterObjects.clear();
        this.schoolGrowCodes.reset();
        this.preprocessCodes.reset();

        Survey survey = this.lsss.getConfigurationManager().getSurveyConf().getSurvey();
        if (survey != null) {
            // Load the school scatter objects and the settings codes of the survey
            var dbc = lsss.getDatabaseManager().getDatabaseConnection();

            // Only rows whose type equals PROMUS_SCATTER_OBJECT_SCHOOL are cached; other scatter
            // object types of the survey are skipped.
            for (var scatterObject : (List<ScatterObject3D>) (List) dbc.executeFetchQuery(LsssQuery.fetch(ScatterObject3D.class, survey))) {
                if (scatterObject.getObservationType() == ObservationTypes.PROMUS_SCATTER_OBJECT_SCHOOL.getValue()) {
                    this.scatterObjects.put(scatterObject.getCompId().getObject3D(), scatterObject);
                }
            }

            for (var schoolGrow : (List<SchoolGrow3D>) (List) dbc.executeFetchQuery(LsssQuery.fetch(SchoolGrow3D.class, survey))) {
                // put keeps the largest code seen, so after this loop nextSchoolGrowCode returns
                // one above the highest stored code, or 0 when the survey has none.
                this.schoolGrowCodes.put(schoolGrow.getSchoolGrowSettings(), schoolGrow.getCompId().getSchoolGrowCode());
            }

            for (var preprocess : (List<Preprocess3D>) (List) dbc.executeFetchQuery(LsssQuery.fetch(Preprocess3D.class, survey))) {
                this.preprocessCodes.put(preprocess.getPreprocessSettings(), preprocess.getCompId().getPreprocessCode());
            }
        }

        changeManager.notifyListeners();
    }

    /**
     * Returns the live values view of the map, so it follows later fetches, upserts and deletes.
     */
    public Collection<ScatterObject3D> getScatterObjects() {
        return scatterObjects.values();
    }

    /**
     * Returns the registry's own map; entries put into it directly do not update the maximum used
     * by nextSchoolGrowCode.
     */
    Map<String, Integer> getSchoolGrowCodes() {
        return this.schoolGrowCodes.getCodes();
    }

    /**
     * Each call raises the maximum by one, so two calls without a put return distinct codes: with
     * stored codes 0 and 3 this returns 4, then 5.
     */
    int nextSchoolGrowCode() {
        return this.schoolGrowCodes.nextCode();
    }

    Map<String, Integer> getPreprocessCodes() {
        return this.preprocessCodes.getCodes();
    }

    int nextPreprocessCode() {
        return this.preprocessCodes.nextCode();
    }

    /**
     * Answers from the cache only, so objects removed by deleteInRange are already absent here
     * before its query runs.
     */
    public boolean containsObject(int object3D) {
        return scatterObjects.containsKey(object3D);
    }

    /**
     * Registers the Promus-related objects of the batch in the cache and
     * returns a query upserting them to the database.
     *
     * @param batch the observation batch
     * @return a {@link StatelessDatabaseQuery} for inserting everything
     */
    public StatelessDatabaseQuery upsertAll(ObservationBatch batch) {
        // The cache and code registries change as soon as this is called, before the returned
        // query writes anything.
        for (var scatterObject : batch.scatterObjects) {
            scatterObjects.put(scatterObject.getCompId().getObject3D(), scatterObject);
        }

        for (var schoolGrow : batch.schoolGrows) {
            this.schoolGrowCodes.put(schoolGrow.getSchoolGrowSettings(), schoolGrow.getCompId().getSchoolGrowCode());
        }

        for (var preprocess : batch.preprocesses) {
            this.preprocessCodes.put(preprocess.getPreprocessSettings(), preprocess.getCompId().getPreprocessCode());
        }

        changeManager.notifyListeners();

        return session -> {
            // Observations are written first because scatter objects refer to them; the
            // observation collection is copied into a new list before it is passed on.
            session.upsertMultiple(new ArrayList<>(batch.observations));
            session.upsertMultiple(batch.scatterObjects);

            session.upsertMultiple(batch.schoolCategories);
            session.upsertMultiple(batch.morphologies);
            session.upsertMultiple(batch.schoolData);
            session.upsertMultiple(batch.positions);

            // Grow and preprocess rows are written before the school detects, which refer to both.
            session.upsertMultiple(batch.schoolGrows);
            session.upsertMultiple(batch.preprocesses);
            session.upsertMultiple(batch.schoolDetects);
        };
    }

    /**
     * Cache entries leave at once, while the database rows and their dependents go only when the
     * returned query runs.
     */
    public StatelessDatabaseQuery deleteInRange(Range<Long> millisRange) {
        // Collect the cached scatter objects within the range and drop them from the cache
        var deleteKeys = new ArrayList<ScatterObject3D>();
        var it = this.scatterObjects.values().iterator();

        while (it.hasNext()) {
            var scatterObject = it.next();
            var objectMillis = DatabaseTime.toMillis((BaseObservationTimeContainer) scatterObject);

            if (millisRange.contains(objectMillis)) {
                deleteKeys.add(scatterObject);
                it.remove();
            }
        }

        return session -> {
            // Sets hold each observation, grow and preprocess key once, even when several deleted
            // objects share it.
            var observationsToCheck = new HashSet<ObservationPK>();
            var schoolGrowPKsToCheck = new HashSet<SchoolGrow3DPK>();
            var preprocessPKsToCheck = new HashSet<Preprocess3DPK>();

            for (var deleteKey : deleteKeys) {
                // The row is read by the cached object's composite id, and its observation and
                // school detect are taken from this loaded entity.
                var scatterObject = (ScatterObject3D) session.get(ScatterObject3D.class, deleteKey.getCompId());

                observationsToCheck.add(scatterObject.getObservation().getCompId());

                var schoolDetect = scatterObject.getSchoolDetect3D();
                // A scatter object without a school detect contributes only its observation key.
                if (schoolDetect != null) {
                    schoolGrowPKsToCheck.add(schoolDetect.getSchoolGrow3D().getCompId());
                    preprocessPKsToCheck.add(schoolDetect.getPreprocess3D().getCompId());
                }

                // Dependent school rows with the same survey key and object3D are deleted before
                // the scatter object row itself.
                buildDeleteQuery(SchoolDetect3D.class, deleteKey).execute(session);
                buildDeleteQuery(SchoolPosition3D.class, deleteKey).execute(session);
                buildDeleteQuery(SchoolData3D.class, deleteKey).execute(session);
                buildDeleteQuery(SchoolMorphology3D.class, deleteKey).execute(session);
                buildDeleteQuery(SchoolCategory3D.class, deleteKey).execute(session);

                session.delete(scatterObject);
            }

            // Grow and preprocess rows are checked after all detects are gone, and observations
            // after all scatter objects, so each count sees the final state.
            deleteOrphanSchoolGrows(session, schoolGrowPKsToCheck);
            deleteOrphanPreprocesses(session, preprocessPKsToCheck);
            deleteOrphanObservations(session, observationsToCheck);
        };
    }

    /**
     * Builds a delete on the given table limited to the survey of the key's composite id and to
     * its object3D number.
     */
    private static DeleteQuery buildDeleteQuery(Class<? extends BaseDatabaseObject> table, ScatterObject3D deleteKey) {
        return (DeleteQuery) LsssQuery.forSurvey(
                QueryBuilder.delete(table),
                deleteKey.getCompId()
        ).and().eq(
                object3DColumn,
                deleteKey.getCompId().getObject3D()
        ).build();
    }

    public void notifyChanged() {
        this.changeManager.notifyListeners();
    }

    private static void deleteOrphanObservations(StatelessSession session, Set<ObservationPK> observationsToCheck) {
        // An observation is removed only when no scatter object in the survey still has its date,
        // time and type; new Observation(toCheck) carries just the key the delete needs.
        for (var toCheck : observationsToCheck) {
            // Count the scatter objects still referring to the observation
            var count = (Long) ((StatelessValuedDatabaseQuery) LsssQuery.forSurvey(QueryBuilder.count(ScatterObject3D.class), toCheck)
                    .and().eq(new DatabaseColumn("observationDate", ScatterObject3D.class), toCheck.getObservationDate())
                    .and().eq(new DatabaseColumn("observationTime", ScatterObject3D.class), toCheck.getObservationTime())
                    .and().eq(new DatabaseColumn("observationType", ScatterObject3D.class), toCheck.getObservationType())
                    .build())
                    .executeAndGetValue(session);

            if (count == 0) {
                session.delete(new Observation(toCheck));
            }
        }
    }

    /**
     * A preprocess row is deleted, and its settings dropped from the registry, only when no school
     * detect in its survey uses its code; these registry changes happen while the query runs, not
     * when deleteInRange is called.
     */
    private void deleteOrphanPreprocesses(StatelessSession session, Set<Preprocess3DPK> preprocessPKsToCheck) {
        for (var pk : preprocessPKsToCheck) {
            var count = (Long) ((StatelessValuedDatabaseQuery) LsssQuery.forSurvey(QueryBuilder.count(SchoolDetect3D.class), pk)
                    .and().eq(new DatabaseColumn("preprocessCode", SchoolDetect3D.class), pk.getPreprocessCode())
                    .build())
                    .executeAndGetValue(session);

            if (count == 0) {
                var preprocess = (Preprocess3D) session.get(Preprocess3D.class, pk);
                this.preprocessCodes.remove(preprocess.getPreprocessSettings());
                session.delete(preprocess);
            }
        }

        // Recomputing the maximum lets a freed top code be reused: with codes 0 and 1 and code 1
        // removed, the maximum falls to 0 and the next code is again 1.
        this.preprocessCodes.recalculateMax();
    }

    /**
     * Works like deleteOrphanPreprocesses, but for school-grow codes and the schoolGrowCodes
     * registry.
     */
    private void deleteOrphanSchoolGrows(StatelessSession session, Set<SchoolGrow3DPK> schoolGrowPKsToCheck) {
        for (var pk : schoolGrowPKsToCheck) {
            var count = (Long) ((StatelessValuedDatabaseQuery) LsssQuery.forSurvey(QueryBuilder.count(SchoolDetect3D.class), pk)
                    .and().eq(new DatabaseColumn("schoolGrowCode", SchoolDetect3D.class), pk.getSchoolGrowCode())
                    .build())
                    .executeAndGetValue(session);

            if (count == 0) {
                var schoolGrow = (SchoolGrow3D) session.get(SchoolGrow3D.class, pk);
                this.schoolGrowCodes.remove(schoolGrow.getSchoolGrowSettings());
                session.delete(schoolGrow);
            }
        }

        this.schoolGrowCodes.recalculateMax();
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }
}
