/*
 * Aggregates nuclei results across a school when saving. It sums the nucleus count of each
 * NucleiDetector item and tracks the largest and smallest relative nucleus size in percent across
 * all of them. Outside saving it returns at once, so the values from the last save remain.
 */
package no.torteno.promus.lsss.nuclei;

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

public final class NucleiStatistics extends MaskProcessor {
   
    private final IntSchoolParameter totalNuclei = new IntSchoolParameter(new Name("TotalNbrHNuclei", "Total # nuclei"), "");
    private final FloatSchoolParameter maxVolume = new FloatSchoolParameter(new Name("MaxVolume", "Max volume"), "%", "%.2f");
    private final FloatSchoolParameter minVolume = new FloatSchoolParameter(new Name("MinVolume", "Min volume"), "%", "%.2f");

    NucleiStatistics(MaskContainer<? extends MaskProcessor> module) {
        super(module);
    }

    @Override
    public void apply(School school, TransducerMount context, BeamGridPingItem config, AsyncHandle handle, boolean saving, SaveJobScheduler scheduler) {
        
        if (!saving) {
            return;
        }       

        // These extreme starting values make the first relative size seen replace both the maximum
        // and the minimum.
        maxVolume.setValue(-Float.MAX_VALUE);
        minVolume.setValue(Float.MAX_VALUE);
        totalNuclei.setValue(0);
        for (NucleiDetector nucleiDetector : school.getItemsOfType(NucleiDetector.class)) {
            
            totalNuclei.setValue(totalNuclei.getValue() + nucleiDetector.requireState());
            for (FloatSchoolParameter value : nucleiDetector.getRelativeSizes().getList()) {
                if (value.getValue() > maxVolume.getValue()) {
                    maxVolume.setValue(value.getValue());
                }
                if (value.getValue() < minVolume.getValue()) {
                    minVolume.setValue(value.getValue());
                }
            }
        } 
        // With no nuclei the starting extremes would still be in place, so both are set to 0. With
        // counts 0, 2 and 1 and sizes 1.5, 4.0 and 2.2, the results are a total of 3, a maximum of
        // 4.0 and a minimum of 1.5.
        if (totalNuclei.getValue() == 0) {
            maxVolume.setValue(0);
            minVolume.setValue(0);
        }         
    }

    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return List.of(totalNuclei, maxVolume, minVolume);
    }
}
