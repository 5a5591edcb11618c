/*
 * Mask configurable whose subclasses apply their work to a school for one transducer mount and
 * beam-grid ping configuration, given a cancellation handle, a search flag and a save-job
 * scheduler. Its container must be typed for MaskProcessor subtypes.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.promus.lsss.growth.SaveJobScheduler;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.concurrent.AsyncHandle;

public abstract class MaskProcessor extends MaskConfigurable {

    protected MaskProcessor(MaskContainer<? extends MaskProcessor> container) {
        super(container);
    }

    public abstract void apply(School school, TransducerMount ping,
                               BeamGridPingItem pingConfiguration, AsyncHandle handle,
                               boolean performSearch,
                               SaveJobScheduler scheduler);

}
