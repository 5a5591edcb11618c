/*
 * Computes aspects in the background for schools of the manager's survey type, then reruns
 * matching and notifies listeners. Tasks go to a MultiSerialExecutor keyed by the school. Every
 * task is wrapped by one shared AsyncHandle, which callers can poll to see whether work is
 * finished. activeSchools holds the schools that are scheduled but not yet started.
 */
package no.torteno.profos.schools.model;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.aspects.Aspects;
import no.torteno.school.id.MatchingIdNode;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.MultiSerialExecutor;

public final class SchoolUpdater {
    private final SchoolManager model;
    private final MultiSerialExecutor executor = new MultiSerialExecutor(Exec.LONG_RUNNING_THREAD_POOL);
    private final AsyncHandle handle = new AsyncHandle();
    private final Set<School> activeSchools = ConcurrentHashMap.newKeySet();

    SchoolUpdater(SchoolManager model) {
        this.model = model;
    }

    void schedule(School school) {
        assert school.getSchoolType() == model.getSurvey();
        // The school is added before submission so getActiveCount includes it while it waits.
        // Scheduling the same school twice leaves a single entry, and the second run returns early
        // in process.
        activeSchools.add(school);
        executor.execute(school, handle.createManagedRunnable(() -> process(school)));
    }

    /**
     * Nothing is computed for the removed school. Instead, the counterpart's updater reruns
     * matching for the school it was paired with, so that school can pair elsewhere.
     */
    void removeSchool(School school) {
        assert school.getSchoolType() == model.getSurvey();
        int id = school.getAspect(MatchingIdNode.class).getMatchingId();
        School other = model.getCounterpart().findSchool(id);
        if (other != null) {
            model.getCounterpart().getPersistence().reschedule(other);
        }
    }

    private void reschedule(School school) {
        assert school.getSchoolType() == model.getSurvey();
        executor.execute(school, handle.createManagedRunnable(() -> updateSchool(school)));
    }

    public AsyncHandle getHandle() {
        return handle;
    }

    public int getActiveCount() {
        return activeSchools.size();
    }

    private void process(School school) {
        // Returns when the school has already left the set, for example on a second queued run
        // after the first one processed it.
        if (!activeSchools.remove(school)) {
            return;
        }
        // Fresh aspects are computed before matching, because the assignment reads each school's
        // BoxOutput box.
        school.setAspects(new Aspects(model.getSettings(), school, model.getSnapshot(), model.getSegments()));
        updateSchool(school);
    }

    private void updateSchool(School school) {
        new SchoolAssignment(school).assign();
        model.getSchoolUpdates().notifyListeners(school);
    }

}
