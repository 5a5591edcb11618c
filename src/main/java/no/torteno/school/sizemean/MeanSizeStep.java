/*
 * Averages a school's per-ping height and width estimates into Height.mean and Width.mean. It
 * reads the SizeEstimateStep of every per-ping aspect set, so those estimates must be computed
 * before apply runs. The school, masks and navigator arguments are not read.
 */
package no.torteno.school.sizemean;

import java.util.List;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.mask.filter.MaskRegistry;

public final class MeanSizeStep extends Aspect {

    private final FloatSchoolParameter heightParam = new HeightMeanParameter(this);
    private final FloatSchoolParameter widthParam = new WidthMeanParameter(this);

    public MeanSizeStep(final MeanSizeFactory aspectDefinition) {
        super(aspectDefinition);
    }

    public float getMeanHeight() {
        return heightParam.getValue();
    }

    public float getMeanWidth() {
        return widthParam.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter<?>> getParameters() {
        return List.of(heightParam, widthParam);
    }

    @Override
    public void apply(final School timeline, final MaskRegistry masks, final PingNavigator source, final Aspects selections) {
        double heightSum = 0.0;
        double widthSum = 0.0;
        int count = 0;
        // A plain arithmetic mean with each ping weighted equally: heights of 4 m and 6 m give 5
        // m. With no pings, count is 0 and both divisions give NaN.
        for (final var ping : selections.getPerPingAspects().entrySet()) {
            final var perPingAspects = ping.getValue();
            final var stepSelection = perPingAspects.getAspectOfType(SizeEstimateStep.class);
            heightSum += stepSelection.getHeightEstimate();
            widthSum += stepSelection.getWidthEstimate();
            count++;
        }
        heightParam.setValue(heightSum / count);
        widthParam.setValue(widthSum / count);
    }
}
