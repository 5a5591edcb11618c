/*
 * Aggregates hole results across every HoleDetector the school holds. apply sums their hole counts
 * into totalHoles. It also tracks the largest and smallest relative hole size, in percent of
 * school volume, into maxVolume and minVolume. The detectors' counts and size lists are only read
 * here, so they must be filled before this runs. When updateNeeded is false, the three values keep
 * whatever the previous update left.
 */
package no.torteno.promus.lsss.holes;

import java.util.List;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.IntSchoolParameter;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.growth.SaveJobScheduler;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;

public final class HoleStatistics extends MaskProcessor {

    private final IntSchoolParameter totalHoles = new IntSchoolParameter(new Name("TotalNbrHoles", "Total # holes"), "");
    private final FloatSchoolParameter maxVolume = new FloatSchoolParameter(new Name("MaxVolume", "Max volume"), "%", "%.2f");
    private final FloatSchoolParameter minVolume = new FloatSchoolParameter(new Name("MinVolume", "Min volume"), "%", "%.2f");

    HoleStatistics(MaskContainer<? extends MaskProcessor> parent) {
        super(parent);
    }

    @Override
    public void apply(School aThis, TransducerMount pingContext, BeamGridPingItem beamConfig, AsyncHandle handle, boolean updateNeeded, SaveJobScheduler saveJobScheduler) {
        if (updateNeeded) {
            // Start from opposite extremes so the first relative size seen replaces both; for
            // example, sizes 2.5 and 7.0 end as max 7.0 and min 2.5.
            maxVolume.setValue(-Float.MAX_VALUE);
            minVolume.setValue(Float.MAX_VALUE);
            totalHoles.setValue(0);
            final List<HoleDetector> childrenOfType = aThis.getItemsOfType(HoleDetector.class);
            for (HoleDetector child : childrenOfType) {
                // requireState returns the detector's hole count, which equals the number of masks
                // it accepted.
                totalHoles.setValue(totalHoles.getValue() + child.requireState());
                List<FloatSchoolParameter> list = child.getRelativeSizes().getList();
                for (FloatSchoolParameter relativeSize : list) {
                    if (relativeSize.getValue() > maxVolume.getValue()) {
                        maxVolume.setValue(relativeSize.getValue());
                    }
                    if (relativeSize.getValue() < minVolume.getValue()) {
                        minVolume.setValue(relativeSize.getValue());
                    }
                }
            }
            // With no holes, the sentinels would still hold plus or minus Float.MAX_VALUE, so both
            // are reported as zero instead.
            if (totalHoles.getValue() == 0) {
                maxVolume.setValue(0.0f);
                minVolume.setValue(0.0f);
            }
        }
    }

    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return List.of(totalHoles, maxVolume, minVolume);
    }

}
