/*
 * Ping processor group named Distribution whose processor is an SvStatistics. createProcessor and
 * getOwnConfigurables both build a new one bound to this group on every call, and SchoolAspects
 * lists it among the per-ping aspects.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.PingProcessorGroup;
import no.torteno.tools.parameter.Name;

/**
 * Ping aspect group that creates {@link SvStatistics} processors.
 */
public final class DistributionStatisticsFactory extends PingProcessorGroup {

    public DistributionStatisticsFactory() {
        super(new Name("Distribution"));
    }

    public PingProcessor getOwnConfigurables() {
        return new SvStatistics(this);
    }

    @Override public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }
}
