/*
 * Settings group for the semivariance processor, holding one parameter: the max sample distance, a
 * count defaulting to 1000. createProcessor returns a new SemivarianceProcessor bound to these
 * settings on each call. isEnabled returns false whatever the parameter values are.
 */
package no.torteno.promus.lsss.semivariance;

import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.PingProcessorGroup;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class SemivarianceSettings extends PingProcessorGroup {

    public final IntParameter maxSampleDistance = new IntParameter(
            new Name("MaxSampleDistance", "Max sample distance"),
            1000,
            Unit.COUNT);

    public SemivarianceSettings() {
        super(new Name("Semivariance"));
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(maxSampleDistance);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public PingProcessor getOwnConfigurables() {
        return new SemivarianceProcessor(this);
    }

    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }
}
