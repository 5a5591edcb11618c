/*
 * Combines a school's per-ping depth-weighted Sv values into one mean. It reads the
 * DepthWeightedSvStep of every per-ping aspect set, so it relies on that step having been applied
 * to each ping first.
 */
package no.torteno.school.meansv;

import java.util.List;

import no.torteno.korona.util.KoronaUtils;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.mask.filter.MaskRegistry;

public final class MeanSvStep extends Aspect {

    private final FloatSchoolParameter meanSv;

    MeanSvStep(final MeanSvFactory aspectDefinition) {
        super(aspectDefinition);

        meanSv = new MeanSvParameter();
    }

    public float getMeanSv() {
        return meanSv.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter<?>> getParameters() {
        return List.of(meanSv);
    }

    @Override
    public void apply(final School school, final MaskRegistry maskRegistrySelection, final PingNavigator source,
                      final Aspects selections) {
        double sum = 0.0;
        int counter = 0;
        // Each ping counts equally, and values are averaged after fromDB and converted back with
        // toDB rather than averaged in dB. With no pings, counter is 0 and sum / counter is NaN.
        for (final var entry : selections.getPerPingAspects().entrySet()) {
            final var stepSelection = entry.getValue();
            final var step = stepSelection.getAspectOfType(DepthWeightedSvStep.class);

            final var weightedSv = step.getWeightedSv();
            sum += KoronaUtils.fromDB(weightedSv);
            counter++;
        }
        meanSv.setValue(KoronaUtils.toDB(sum / counter));
    }
}
