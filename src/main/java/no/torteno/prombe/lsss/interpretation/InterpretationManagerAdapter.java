/*
 * Presents the current school selection to the LSSS interpretation code as an interpretation
 * manager. The selected schools act as the interpretation containers, and the transducer count and
 * channel are fixed at one.
 */
package no.torteno.prombe.lsss.interpretation;

import java.util.Collection;

import no.torteno.korona.region.ConditionalPingMask;
import no.torteno.korona.region.InterpretationContainer;
import no.torteno.lsss.modules.interpretation.InterpretationManager;
import no.torteno.prombe.lsss.engine.output.SchoolSelection;

final class InterpretationManagerAdapter extends InterpretationManager {
    private final SchoolSelection source;

    InterpretationManagerAdapter(SchoolSelection source) {
        this.source = source;
    }

    @Override
    public Collection<? extends InterpretationContainer> getInterpretationContainers() {
        return source.getSelected();
    }

    @Override
    public int getTransducerCount() {
        return 1;
    }

    @Override
    public int getChannel() {
        return 1;
    }

    @Override
    public float getRegionSa(boolean aFrequencyCorrected) {
        // Returns the school's mean Sv only when exactly one school is selected, and 0 when none
        // or several are selected. The frequency-correction flag has no effect.
        return source.getSelected().size() != 1 ? 0 : source.getSelected().iterator().next().getSettings().parameterValues.meanSv;
    }

    @Override
    public float getRegionSa(ConditionalPingMask aPingMask, int aMinPingId, boolean aFrequencyCorrected) {
        return 0;
    }
}
