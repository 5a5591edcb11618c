/*
 * Builds the school-wide mask processors, one per enabled school aspect, or one per aspect when
 * forcedAll is set. applyAll then submits each processor to the executor. reset replaces the
 * member list with newly created processors, so state in the old ones is dropped.
 */
package no.torteno.promus.lsss.growth;

import java.util.List;
import java.util.concurrent.Executor;

import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.ManagedRunnableFactory;
import no.torteno.tools.parameter.Name;

/**
 * @see PingTimeGroup
 */
public final class PingGroup extends ConfigurableGroup<MaskProcessor> {

    public PingGroup(SchoolAspects brain, boolean forcedAll) {
        super(new Name("allPing"), createMembers(brain, forcedAll));
    }

    public void reset(SchoolAspects brain, boolean forcedAll) {
        super.setMembers(createMembers(brain, forcedAll));
    }

    private static List<MaskProcessor> createMembers(SchoolAspects brain, boolean forcedAll) {
        // Each aspect's createProcessor result is cast to MaskProcessor; an aspect that yields
        // another type throws ClassCastException.
        return brain.getSchoolAspects().stream()
                .filter(t -> t.isEnabled() || forcedAll)
                .map(c -> (MaskProcessor) c.createProcessor())
                .toList();
    }

    /**
     * Returns once every task is submitted; whether processors run in parallel depends on the
     * executor. A processor runs in forced mode when forced is set or it is not yet initialized,
     * and is marked forced after it runs.
     */
    void applyAll(School school, TransducerMount master, Executor exec, ManagedRunnableFactory mrFactory, AsyncHandle handle, boolean forced, BeamGridPingItem layout, SaveJobScheduler files) {
        for (MaskProcessor m : getMembers()) {
            exec.execute(mrFactory.createManagedRunnable(() -> {

                m.apply(school, master, layout, handle, forced || !m.isInitialized(), files);
                m.setForced(true);
            }));
        }
    }

}
