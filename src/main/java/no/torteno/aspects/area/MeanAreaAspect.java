/*
 * School-wide aspect that averages the per-ping areas into a single float parameter, exported as
 * Area.mean.
 */
package no.torteno.aspects.area;

import java.util.List;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;

public final class MeanAreaAspect extends Aspect {

    private final FloatSchoolParameter meanParameter
            = new AreaMeanParameter(this);

    public MeanAreaAspect(AreaAspectDefinition definition) {
        super(definition);
    }

    public float getMean() {
        return meanParameter.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters() {
        return List.of(meanParameter);
    }

    @Override
    public void apply(
            School school,
            MaskRegistry masks,
            PingNavigator aModel,
            Aspects allAspects) {
        // Accumulates in double precision across every per-ping container. Each container must
        // hold an AreaPerPingAspect, which both registries' per-ping lists include.
        double sum = 0.0;
        int i = 0;
        for (var e : allAspects.getPerPingAspects().entrySet()) {
            sum += e.getValue()
                    .getAspectOfType(AreaPerPingAspect.class)
                    .getArea();
            i++;
        }
        // For example, areas of 2.0 and 4.0 give 6.0 / 2 = 3.0. With no per-ping entries, i stays
        // 0 and the double division yields NaN rather than throwing.
        meanParameter.setValue(sum / i);
    }
}
