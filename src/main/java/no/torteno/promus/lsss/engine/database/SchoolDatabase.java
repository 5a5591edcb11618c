/*
 * Keeps an in-memory mirror of the survey's PROMUS school objects and of the grow and preprocess
 * settings-to-code maps. The mirror is loaded wholesale from the database, then kept in step as
 * saves and deletes are prepared. Each prepare method updates the mirror at once and returns a
 * session callback that does the matching database writes later, so the local view changes before
 * that callback runs. Deletes cascade by hand: removed school objects lead to checks on their
 * growth, preprocess and observation rows, which are removed only when nothing still refers to
 * them.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseData;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.TableCodes;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.tools.database.DatabaseColumn;
import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.database.queries.StatelessDatabaseQuery;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.WorkerDialog;

import org.hibernate.Session;

/**
 * Tracks whether there is data in the database, and offers convenience methods to create queries
 * that affect the database, as well as getters for local code fields that can change with such
 * queries.
 */
public final class SchoolDatabase {

    private final LSSS lsss;
    /**
     * School objects of the current survey, keyed by their object3D id. A later row with the same
     * id replaces an earlier one.
     */
    private final Map<Integer, ScatterObject3D> schoolObjects = new HashMap<>();
    /**
     * Map settings strings to grow and preprocess codes. The next code handed out is one past the
     * highest registered.
     */
    private final CodeRegistry growCodes = new CodeRegistry();
    private final CodeRegistry preprocessCodes = new CodeRegistry();
    private final ChangeManager changeManager = new ChangeManager();

    public SchoolDatabase(LSSS lsss) {
        this.lsss = lsss;
    }

    public void refreshFromDatabase() {
        // Each value emitted by the survey setting starts a non-cancellable worker dialog that
        // reloads everything. The emitted value is ignored, and the survey is read again inside
        // the load.
        lsss.getConfigurationManager().getSurveyConf().mSurvey.subscribe(unused -> new WorkerDialog(
                lsss.getReferenceComponent(),
                "Fetching PROMUS school summary from database...").startWithoutCancel(this::loadFromDatabase));
    }

    private void loadFromDatabase() {
        // Clearing before the survey check means that with no survey the mirror stays empty, code
        // numbering restarts from zero, and listeners are still notified below.
        schoolObjects.clear();
        growCodes.reset();
        preprocessCodes.reset();

        Survey survey = lsss.getConfigurationManager().getSurveyConf().getSurvey();
        if (survey != null) {
            List<ScatterObject3D> fetched = lsss.getDatabaseManager().getDatabaseConnection().executeFetchQuery(LsssQuery.fetch(ScatterObject3D.class, survey));
            for (ScatterObject3D obj : fetched) {
                // Only rows of the PROMUS school observation type are kept; other scatter object
                // types in the survey are skipped.
                if (obj.getObservationType() == TableCodes.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()) {
                    schoolObjects.put(obj.getCompId().getObject3D(), obj);
                }
            }
            for (SchoolGrow3D growth : lsss.getDatabaseManager().getDatabaseConnection().executeFetchQuery(LsssQuery.fetch(SchoolGrow3D.class, survey))) {
                // Registering every stored row raises the highest code, so codes handed out later
                // do not clash with stored ones. For example, stored codes 0, 3 and 4 make the
                // next code 5.
                growCodes.register(growth.getSchoolGrowSettings(), growth.getCompId().getSchoolGrowCode());
            }
            for (Preprocess3D preprocess : lsss.getDatabaseManager().getDatabaseConnection().executeFetchQuery(LsssQuery.fetch(Preprocess3D.class, survey))) {
                preprocessCodes.register(preprocess.getPreprocessSettings(), preprocess.getCompId().getPreprocessCode());
            }
        }
        changeManager.notifyListeners();
    }

    public Collection<ScatterObject3D> getScatterObjects() {
        // Returns a live view of the map, so later loads, saves and deletes show through it.
        return schoolObjects.values();
    }

    Map<String, Integer> getGrowCodes() {
        return growCodes.getCodes();
    }

    /**
     * Returns one past the highest code and advances it. After a highest code of 4, two calls give
     * 5 then 6, even before anything is saved.
     */
    int getMaxGrowCode() {
        return growCodes.nextCode();
    }

    Map<String, Integer> getPreprocessCodes() {
        return preprocessCodes.getCodes();
    }

    /**
     * Advances the preprocess registry in the same way as the grow codes.
     */
    int getMaxPreprocessCode() {
        return preprocessCodes.nextCode();
    }

    public boolean containsObject(int objectId) {
        return schoolObjects.containsKey(objectId);
    }

    /**
     * The mirror and code registries are updated and listeners told here, so they already include
     * the batch before the returned query is executed.
     */
    public StatelessDatabaseQuery prepareSave(StoreBatch batch) {
        for (ScatterObject3D obj : batch.scatterObjects()) {
            schoolObjects.put(obj.getCompId().getObject3D(), obj);
        }
        for (SchoolGrow3D growth : batch.growths()) {
            growCodes.register(growth.getSchoolGrowSettings(), growth.getCompId().getSchoolGrowCode());
        }
        for (Preprocess3D preprocess : batch.preprocesses()) {
            preprocessCodes.register(preprocess.getPreprocessSettings(), preprocess.getCompId().getPreprocessCode());
        }
        changeManager.notifyListeners();
        return session -> {
            // rows by their keys, each after those it refers to
            batch.observations().forEach(session::upsert);
            // Category rows follow their scatter object. Objects with a null category collection
            // add nothing.
            batch.scatterObjects().forEach(session::upsert);
            for (ScatterObject3D obj : batch.scatterObjects()) {
                if (obj.getSchoolCategory3D() != null) {
                    obj.getSchoolCategory3D().forEach(session::upsert);
                }
            }
            batch.morphologies().forEach(session::upsert);
            // Each morphology's school data and position rows are written after all morphologies,
            // and null ones are skipped.
            for (SchoolMorphology3D morphology : batch.morphologies()) {
                if (morphology.getSchoolData3D() != null) {
                    morphology.getSchoolData3D().forEach(session::upsert);
                }
                if (morphology.getSchoolPosition() != null) {
                    session.upsert(morphology.getSchoolPosition());
                }
            }
            batch.growths().forEach(session::upsert);
            batch.preprocesses().forEach(session::upsert);
            batch.detections().forEach(session::upsert);
        };
    }

    public DatabaseQuery prepareDeleteRange(Range<Long> timeRange) {
        // Matches on the object's stored date and time in milliseconds, using the range's own
        // contains rule. Matches are removed from the mirror right away, before any database work
        // and without notifying listeners.
        List<ScatterObject3D> toDelete = new ArrayList<>();
        for (Iterator<ScatterObject3D> it = schoolObjects.values().iterator(); it.hasNext(); ) {
            ScatterObject3D obj = it.next();
            if (timeRange.contains(DatabaseTime.toMillis(obj))) {
                toDelete.add(obj);
                it.remove();
            }
        }

        return session -> {
            // Sets hold each growth, preprocess and observation once, even when several deleted
            // objects share it.
            Set<Observation> observations = new HashSet<>();
            Set<SchoolGrow3D> growths = new HashSet<>();
            Set<Preprocess3D> preprocesses = new HashSet<>();
            for (ScatterObject3D obj : toDelete) {
                // Works from a session reference found by composite key rather than the cached
                // object, so related rows are read through the session.
                ScatterObject3D toDeleteRef = session.getReference(ScatterObject3D.class, obj.getCompId());
                observations.add(toDeleteRef.getObservation());
                SchoolDetect3D detect = toDeleteRef.getSchoolDetect3D();
                // Objects without a detection row leave no growth or preprocess to check.
                if (detect != null) {
                    growths.add(detect.getSchoolGrow3D());
                    preprocesses.add(detect.getPreprocess3D());
                }
                session.remove(toDeleteRef);
            }
            // Orphan checks run only after every selected object has been removed in the loop
            // above.
            deleteOrphanGrow(session, growths);
            deleteOrphanPreprocess(session, preprocesses);
            deleteOrphanObservations(session, observations);
        };
    }

    public void notifyChanged() {
        changeManager.notifyListeners();
    }

    private static void deleteOrphanObservations(Session session, Set<Observation> observations) {
        for (Observation observation : observations) {
            // An observation is removed only when no scatter object still matches all six parts of
            // its key.
            if (session.createQuery(
                    QueryBuilder.fetch(ScatterObject3D.class)
                            .where()
                            .eq(DatabaseData.NATION, observation.getCompId().getNation()).and()
                            .eq(DatabaseData.PLATFORM, observation.getCompId().getPlatform()).and()
                            .eq(DatabaseData.SURVEY, observation.getCompId().getSurvey()).and()
                            .eq(new DatabaseColumn("observationDate", ScatterObject3D.class), observation.getCompId().getObservationDate()).and()
                            .eq(new DatabaseColumn("observationTime", ScatterObject3D.class), observation.getCompId().getObservationTime()).and()
                            .eq(new DatabaseColumn("observationType", ScatterObject3D.class), observation.getCompId().getObservationType())
                            .getQuery(), ScatterObject3D.class).getResultList().isEmpty()) {
                session.remove(observation);
            }
        }
    }

    private void deleteOrphanPreprocess(Session session, Set<Preprocess3D> preprocesses) {
        for (Preprocess3D preprocess : preprocesses) {
            // Looks for any detection row in the same nation, platform and survey with this
            // preprocess code. Only when none exists is the settings entry unregistered and the
            // row removed.
            if (session.createQuery(
                    QueryBuilder.fetch(SchoolDetect3D.class)
                            .where()
                            .eq(DatabaseData.NATION, preprocess.getCompId().getNation()).and()
                            .eq(DatabaseData.PLATFORM, preprocess.getCompId().getPlatform()).and()
                            .eq(DatabaseData.SURVEY, preprocess.getCompId().getSurvey()).and()
                            .eq(new DatabaseColumn("preprocessCode", SchoolDetect3D.class), preprocess.getCompId().getPreprocessCode())
                            .getQuery(), SchoolDetect3D.class).getResultList().isEmpty()) {
                preprocessCodes.unregister(preprocess.getPreprocessSettings());
                session.remove(preprocess);
            }
        }
        // Recomputed after all removals, so the next code is one past the highest code still
        // registered. For example, removing 4 from {0, 2, 4} makes the next code 3.
        preprocessCodes.recomputeMax();
    }

    private void deleteOrphanGrow(Session session, Set<SchoolGrow3D> growths) {
        for (SchoolGrow3D growth : growths) {
            // Same check for growth rows, matched on schoolGrowCode.
            if (session.createQuery(
                    QueryBuilder.fetch(SchoolDetect3D.class)
                            .where()
                            .eq(DatabaseData.NATION, growth.getCompId().getNation()).and()
                            .eq(DatabaseData.PLATFORM, growth.getCompId().getPlatform()).and()
                            .eq(DatabaseData.SURVEY, growth.getCompId().getSurvey()).and()
                            .eq(new DatabaseColumn("schoolGrowCode", SchoolDetect3D.class), growth.getCompId().getSchoolGrowCode())
                            .getQuery(), SchoolDetect3D.class).getResultList().isEmpty()) {
                growCodes.unregister(growth.getSchoolGrowSettings());
                session.remove(growth);
            }
        }
        growCodes.recomputeMax();
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }
}
