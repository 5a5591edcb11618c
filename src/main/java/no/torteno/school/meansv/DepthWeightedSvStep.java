/*
 * Computes one Sv value for a ping from the samples selected in its mask and stores it in a Mean
 * parameter that MeanSvStep later reads. Values are averaged after fromDB conversion, with weights
 * that grow with sample index, and the result is converted back with toDB.
 */
package no.torteno.school.meansv;

import java.util.List;

import no.torteno.korona.util.KoronaUtils;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.PerPingAspect;

public final class DepthWeightedSvStep extends PerPingAspect {
    private final FloatSchoolParameter weightedSv;

    DepthWeightedSvStep(final DepthWeightedSvFactory aspectDefinition) {
        super(aspectDefinition);

        weightedSv = new MeanSvParameter();
    }

    public float getWeightedSv() {
        return weightedSv.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter<?>> getParameters() {
        return List.of(weightedSv);
    }

    @Override
    public void apply(final School school, final BeamMaskSet selection, final PingNavigator source, final Ping axis,
                      final ProfosTransducerParameters geometry) {
        // Only the selection and the ping are read; school, source and geometry play no part in
        // the value.
        weightedSv.setValue(computeDepthWeightedSv(selection, axis));
    }

    static double computeDepthWeightedSv(final BeamMaskSet selection, final Ping axis) {
        double sum = 0.0;
        double count = 0.0;

        for (int i = 0; i < selection.getMasks().length; i++) {
            final var selectionBeam = selection.getMasks()[i];

            if (selectionBeam != null) {
                final var svBeam = axis.getGrid().getValues().getRow(i);
                final var selectedRows = selectionBeam.getCompactBeamMask().getIndexes();
                // Indexes hold pairs of start (inclusive) and end (exclusive) sample indexes
                for (int j = 0; j < selectedRows.length; j++) {
                    // j advances twice per pair, once here for the start and once by the outer
                    // loop, so each pass moves from one start index to the next.
                    for (int k = selectedRows[j++]; k < selectedRows[j]; k++) {
                        final float sv = svBeam[k];
                        // Samples at negative infinity add to neither the sum nor the weight.
                        if (sv != Float.NEGATIVE_INFINITY) {
                            // 2k + 1 equals (k+1)² − k², so sample 0 weighs 1 and sample 3 weighs
                            // 7.
                            final var weight = 2 * k + 1;
                            sum += KoronaUtils.fromDB(sv) * weight;
                            count += weight;
                        }
                    }
                }
            }
        }

        // If no sample was counted, count is 0 and sum / count is NaN.
        return KoronaUtils.toDB(sum / count);
    }
}
