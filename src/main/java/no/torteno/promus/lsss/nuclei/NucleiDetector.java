/*
 * Finds nucleus regions inside a school's mask on one ping. Each unclaimed masked sample whose log
 * Sv exceeds the nuclei threshold seeds a single-ping flood fill. Each grown region whose volume
 * exceeds minNucleiSize percent of the school volume is kept as a mask together with its relative
 * size. This detection runs only when saving, but the view is refreshed with the current masks on
 * every call except when the ping lacks a beam grid configuration. NucleiStatistics reads the
 * count and the relative sizes from each detector in the school.
 */
package no.torteno.promus.lsss.nuclei;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatListSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.IntSchoolParameter;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingMaskParameter;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.VolumeCalculator;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.criteria.SchoolGrower;
import no.torteno.promus.lsss.criteria.SingleFloodFill;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

public final class NucleiDetector extends PingProcessor {   
    
    /**
     * Holds one entry per accepted nucleus, in percent of the school volume, in the same order as
     * nucleiMasks.
     */
    private final FloatListSchoolParameter relativeSizes = new FloatListSchoolParameter(new Name("RelativeSize", "Relative size (%)"), "", "%.1f");
    private final IntSchoolParameter nucleiCount = new IntSchoolParameter(new Name("Number", "Number of nuclei"), "");
    private final ListSchoolParameter<PingMaskParameter> nucleiMasks = new NucleiMaskList(this, new Name("NucleiMasks"), "", "");
    private final NucleiViewNode view = new NucleiViewNode(this);

    NucleiDetector(NucleiSettings module) {
        super(module);
    }

    @Override
    public void process(School school, PingBeamMask validPingChannels, Ping ping, AsyncHandle handle, boolean saving) {
        
        GrowParameters config = school.getConfig();
        
        // Outside saving, the earlier results are kept and only the view is refreshed below.
        if (saving) {
            BeamGridPingItem beamConfig = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
            // Without a beam grid configuration the method returns before the view update as well.
            if (beamConfig == null) {
                return;
            }
            
            VolumeCalculator volumeCalculator = new VolumeCalculator(beamConfig);

            NucleiSettings settings = (NucleiSettings) getContainer();

            relativeSizes.clear();
            nucleiMasks.clear();
            float nucThreshold = settings.nucleiThreshold.getFloatValue();
            // The school volume is computed once and serves as the denominator for every nucleus.
            final double schoolVolume = volumeCalculator.computeVolume(validPingChannels, ping);
            // Collects samples claimed by earlier fills so that a sample already inside a grown
            // region does not seed another fill.
            PingBeamMask alreadyAdded = new PingBeamMask(ping);
            // Beam numbers run from 1 to getBeamCount inclusive.
            for (int beamNumber = 1; beamNumber <= beamConfig.getBeamCount(); beamNumber++) {
                if (validPingChannels.hasBeamMask(beamNumber)) {
                    BeamMask originMask = validPingChannels.peekBeamMask(beamNumber);
                    BeamMask alreadyAddedMask = alreadyAdded.getOrCreateBeamMask(beamNumber);
                    
                    for (int sampleNumber = 0; sampleNumber < originMask.size(); sampleNumber++) {
                        
                        if (originMask.contains(sampleNumber)) {
                            
                            if (!alreadyAddedMask.contains(sampleNumber)) {
                                
                                float nucleiCandidate = SchoolGrower.getLogSv(ping, beamNumber, sampleNumber, config, beamConfig);
                                if (nucleiCandidate > settings.nucleiThreshold.getFloatValue()) {
                                    // A copy of the school's grow settings tuned for this fill.
                                    // maxPingsFromSeed of 0 keeps growth on the seed ping, svRange
                                    // runs from the threshold to 0, the volume and ping-count
                                    // minimums are set low, and svXVolumeRange spans 0 to 1e15.
                                    GrowParameters parameters = new GrowParameters(config);
                                    parameters.ntDate.setLongValue(ping.getPingIndex().getNTDate());
                                    parameters.channelNo.setIntValue(beamNumber);
                                    parameters.sampleIndex.setIntValue(sampleNumber);
                                    parameters.maxPingsFromSeed.setIntValue(0);
                                    parameters.svRange.setValue(FloatRange.of(nucThreshold, 0.0f));
                                    parameters.volumeRange.setMin(0.0f);
                                    parameters.numPingsRange.setMin(1.0f);
                                    parameters.svXVolumeRange.setValue(FloatRange.of(0.0f, 1.0e15f));

                                    SingleFloodFill floodFill = new SingleFloodFill(ping, parameters, getMatrix(), settings.getEngine().getFileData(), Optional.empty(), Optional.empty());
                                    floodFill.growFromIndex(handle, ping.getPingIndex(), beamNumber, sampleNumber);
                                    PingBeamMask foundNucleusChannels = floodFill.getGrid();
                                    // The fill result is merged before dilation, so the claimed
                                    // set is built from the grid as the fill left it.
                                    alreadyAdded.mergeFrom(foundNucleusChannels);
                                    floodFill.dilateMask(foundNucleusChannels);

                                    double nucleusVolume = volumeCalculator.computeVolume(foundNucleusChannels, ping);
                                    // For example, a 3 m³ nucleus in a 200 m³ school gives 1.5 %,
                                    // which passes the default minimum of 1 %.
                                    if ((nucleusVolume / schoolVolume) * 100.0 > settings.minNucleiSize.getFloatValue()) {
                                        PingMaskParameter mask = new PingMaskParameter(new Name("PingMask"), "");
                                        mask.setMask(foundNucleusChannels);
                                        nucleiMasks.addValue(mask);
                                        
                                        FloatSchoolParameter parameter = new FloatSchoolParameter(new Name("RelativeSize", ""), "%", relativeSizes.getFormat());
                                        parameter.setValue((100.0 * nucleusVolume) / schoolVolume);
                                        relativeSizes.addValue(parameter);
                                    }
                                }


                            }
                        }
                    }
                }
            }      
            
            // The count equals the number of accepted masks, so it matches the number of
            // relativeSizes entries.
            nucleiCount.setValue(nucleiMasks.getList().size());
        }        
        // The masks and the school's erode/dilate filter width go to the view.
        this.view.updateVolumes(nucleiMasks, ping, config.erodeDilateFilterWidth.getIntValue());        
    }
    
    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return List.of(nucleiCount, relativeSizes, nucleiMasks);
    }
    
    @Override
    public ParameterTable createInfoView() {
        return this.view;
    }
    
    /**
     * Returns the nucleus count, which NucleiStatistics sums across detectors.
     */
    public int requireState() {
        return nucleiCount.getValue();
    }
    
    public FloatListSchoolParameter getRelativeSizes() {
        return relativeSizes;
    }
}
