/*
 * Per-ping counterpart of PingGroup, tied to one NT date, with processors made from the enabled
 * ping aspects, or all of them when forcedAll is set. processPing stores the ping's world
 * transform and then submits each processor to the executor, handing every one the same starting
 * PingState. Each task calls the listener after processing, so it fires once per processor.
 */
package no.torteno.promus.lsss.growth;

import java.util.List;
import java.util.concurrent.Executor;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.PingState;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.ManagedRunnableFactory;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/**
 * @see MaskContainer
 * @see School
 */
public final class PingTimeGroup extends ConfigurableGroup<PingProcessor> {

    /**
     * Null until processPing runs; it is set on the calling thread before any task is submitted.
     */
    private @Nullable TRS transform;
    private final long ntDate;

    public PingTimeGroup(SchoolAspects brains, long ntDate, boolean forcedAll) {
        super(new Name("perPing"), createMembers(brains, forcedAll));
        this.ntDate = ntDate;
    }

    private static List<PingProcessor> createMembers(SchoolAspects brains, boolean forcedAll) {
        return brains.getPingAspects().stream()
                .filter(t -> t.isEnabled() || forcedAll)
                .map(c -> (PingProcessor) c.createProcessor())
                .toList();
    }

    public @Nullable TRS getTransform() {
        return transform;
    }

    public long getNtDate() {
        return ntDate;
    }

    void processPing(School school, PingBeamMask maskSet, Ping ping, TransducerPose pt, Executor exec, ManagedRunnableFactory mrFactory, AsyncHandle handle, Listener listener, boolean forced) {
        // A single PingState is built before the loop and passed to every processor of this ping.
        PingState prevState = new PingState(ping, pt);
        this.transform = pt.computeWorldTransform(ping);
        for (PingProcessor p : getMembers()) {
            exec.execute(mrFactory.createManagedRunnable(() -> {

                // Forced when the caller asks for it or this processor is not yet initialized.
                boolean b = forced || !p.isInitialized();
                p.setState(prevState);
                p.process(school, maskSet, ping, handle, b);
                p.setForced(true);
                listener.listen();
            }));
        }
    }

}
