/*
 * Computes school-level averages of the per-ping mean sv. One is a plain average over pings and
 * one is weighted by each ping's uncorrected volume, and each is also converted to log sv. apply
 * reads the first SvStatistics and SchoolMorphology of each ping time group, so those ping
 * processors must already have results for the school's pings. The work is done only when reApply
 * is true; otherwise the four parameters keep their previous values.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import java.util.List;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.SaveJobScheduler;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.morphology.SchoolMorphology;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;

/**
 * Per-school averages of the ping sV statistics, plain and weighted with school volume.
 */
public final class DistributionAverages extends MaskProcessor {

    private final FloatSchoolParameter avgLogSv = new FloatSchoolParameter(new Name("AvgLogSv", "Average log sV"));
    private final FloatSchoolParameter avgSvWeighted = new FloatSchoolParameter(new Name("AvgSvV", "Average sV weighted with school volume"));
    private final FloatSchoolParameter avgLogSvWeighted = new FloatSchoolParameter(new Name("AvgLogSvV", "Average log sV weighted with school volume"));

    private final FloatSchoolParameter avgSv = new FloatSchoolParameter(new Name("AvgSv", "Average sV"));

    DistributionAverages(MaskContainer<? extends MaskProcessor> parent) {
        super(parent);
    }

    @SuppressWarnings("InjectedReferences")
    @Override
    public void apply(School school, TransducerMount context, BeamGridPingItem config, AsyncHandle handle,
        boolean reApply, SaveJobScheduler saveJobScheduler) {
        if (reApply) {
            double avgSv = 0;
            double avgSvWeighted = 0;
            double school_v = 0;

            // Each ping time group adds its mean sv to the plain sum, its sv times its volume to
            // the weighted sum, and its volume to the total volume.
            for (PingTimeGroup ptg : school.getPings().values()) {
                SvStatistics mainSvStats = ptg.getFirst(SvStatistics.class);
                SchoolMorphology m = ptg.getFirst(SchoolMorphology.class);

                // requireState returns the mean linear sv from that ping's last
                // SvStatistics.process call.
                final double sv = mainSvStats.requireState();
                float v = m.getUncorrectedVolume();

                avgSv += sv;
                avgSvWeighted += sv * v;
                school_v += v;
            }

            // Plain mean over pings; for example, mean sv values of 2e-6 and 4e-6 give 3e-6, and a
            // school with no pings gives 0.
            this.avgSv.setValue(
                (!school.getPings().isEmpty() ? avgSv / school.getPings().size() : 0));
            // Volume-weighted mean; for example, 2e-6 at volume 1 and 4e-6 at volume 3 give (2e-6
            // + 12e-6) / 4 = 3.5e-6, and a total volume of 0 gives 0.
            this.avgSvWeighted.setValue(school_v != 0 ? avgSvWeighted / school_v : 0);
            // The log values come from the float averages stored just above, so they must be set
            // after them; an empty school or zero volume passes 0 to svToLogSv.
            this.avgLogSv.setValue(PowerData.svToLogSv(!school.getPings().isEmpty() ?
        this.avgSv.getValue() : 0f));
            this.avgLogSvWeighted.setValue(PowerData.svToLogSv(school_v != 0 ?
        this.avgSvWeighted.getValue() : 0f));
        }

    }

    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        // Export and display order: plain sv, weighted sv, plain log sv, weighted log sv.
        return List.of(this.avgSv, this.avgSvWeighted, this.avgLogSv, this.avgLogSvWeighted);
    }

    public float getAvgSv() {
        return this.avgSv.getValue();
    }

    public float getAvgSvWeighted() {
        return this.avgSvWeighted.getValue();
    }

    public float getAvgLogSv() {
        return this.avgLogSv.getValue();
    }

    public float getAvgLogSvWeighted() {
        return this.avgLogSvWeighted.getValue();
    }


}
