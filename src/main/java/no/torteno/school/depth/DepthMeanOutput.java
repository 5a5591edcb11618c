/*
 * Averages the depth stored in each ping's CenterOutput over every ping of a school and exposes it
 * as one mean-depth parameter. The per-ping centre aspects must therefore be applied first.
 */
package no.torteno.school.depth;

import java.util.List;
import java.util.Map;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.aspects.PerPingAspects;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.tools.parameter.Name;

public final class DepthMeanOutput extends Aspect {

    private static final Name name = new Name("Depth");

    private final FloatSchoolParameter mean = new DepthMeanParameter(this, name, "m", "%.2f");

    DepthMeanOutput(DepthMeanFactory factory) {
        super(factory);
    }

    public float getMean() {
        return mean.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters() {
        return List.of(mean);
    }

    @Override
    public void apply(School s, MaskRegistry m, PingNavigator map, Aspects a) {
        double depthSum = 0;
        int cnt = 0;
        for (Map.Entry<?, PerPingAspects> e : a.getPerPingAspects().entrySet()) {
            CenterOutput c = e.getValue().getAspectOfType(CenterOutput.class);
            depthSum += c.getDepth();
            cnt++;
        }
        // Plain unweighted mean, e.g. depths 10, 12 and 17 give 39/3 = 13; with no pings this is
        // 0.0/0, which is NaN.
        mean.setValue(depthSum / cnt);
    }
}
