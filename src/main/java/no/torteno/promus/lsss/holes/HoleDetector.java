package no.torteno.promus.lsss.holes;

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
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.criteria.SingleFloodFill;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.VolumeCalculator;
import no.torteno.promus.lsss.school.aspects.PingMaskParameter;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

/**
 * Finds holes in a school for one ping: gaps in a beam's mask, flood filled below the school's
 * lower Sv limit, kept only when fully enclosed by the school and large enough.
 */
public final class HoleDetector extends PingProcessor {

    private final FloatListSchoolParameter relativeSizes
            = new FloatListSchoolParameter(new Name("RelativeSize", "Relative size (%)"), "", "%.1f");
    private final IntSchoolParameter holeCount = new IntSchoolParameter(new Name("Number", "Number of holes"), "");
    private final ListSchoolParameter<PingMaskParameter> holeMasks
            = new HoleMaskList(this, new Name("HoleMasks"), "", "");
    private final HolesDisplay renderer;

    HoleDetector(HolesConfiguration aParent) {
        super(aParent);
        renderer = new HolesDisplay(this);
        renderer.setColor(new Vec3(.0f, .9f, .0f));
    }

    @Override
    public void process(School aThis, PingBeamMask aPingMasks, Ping aPing, AsyncHandle aHandle, boolean aEvaluateState) {
        final GrowParameters config = aThis.getConfig();
        // When not evaluating, the previous results are kept and only the display is refreshed.
        if (aEvaluateState) {
            final BeamGridPingItem beamConfig = aPing.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
            // Returning before the lists are cleared keeps the earlier results, and the display is
            // not refreshed.
            if (beamConfig == null) {
                // Cannot check for holes without complete data.
                return;
            }
            final VolumeCalculator calculator = new VolumeCalculator(beamConfig);
            final HolesConfiguration configurable = (HolesConfiguration) this.getContainer();
            final float minThreshold = config.svRange.getValue().min();
            final double volumeTotal = calculator.computeVolume(aPingMasks, aPing);
            relativeSizes.clear();
            holeMasks.clear();
            // Collects every hole grown in this ping, accepted or not, so a gap already covered by
            // an earlier fill is not filled again.
            final PingBeamMask finalPingMasks = new PingBeamMask(aPing);
            for (int beamNumber = 1; beamNumber <= beamConfig.getBeamCount(); ++beamNumber) {
                if (aPingMasks.hasBeamMask(beamNumber)) {
                    final BeamMask currentBeamMask = aPingMasks.peekBeamMask(beamNumber);
                    final BeamMask finalMask = finalPingMasks.getOrCreateBeamMask(beamNumber);
                    // This stops one short of the end, so sampleNumber + 1 is always a valid
                    // index.
                    for (int sampleNumber = 0; sampleNumber < currentBeamMask.size() - 1; ++sampleNumber) {
                        if (currentBeamMask.contains(sampleNumber)) {
                            // A contained sample followed by one that is not marks the start of a
                            // gap at sampleNumber + 1.
                            if (!currentBeamMask.contains(sampleNumber + 1)) {
                                // Check if we are already part of the final hole mask.
                                // Happens if we already did a flood fill from a neighbouring sample.
                                if (finalMask.contains(sampleNumber + 1)) {
                                    continue;
                                }
                                // Start of a gap in the mask. Find where the mask resumes.
                                for (int endIndex = sampleNumber + 1; endIndex < currentBeamMask.size() - 1; endIndex++) {
                                    if (!currentBeamMask.contains(endIndex)) {
                                        if (currentBeamMask.contains(endIndex + 1)) {
                                            // A copy of the school settings, seeded at the gap
                                            // start and limited to this ping, with volume and
                                            // ping-count limits relaxed.
                                            final GrowParameters holeParameters = new GrowParameters(config);
                                            holeParameters.ntDate.setLongValue(aPing.getPingIndex().getNTDate());
                                            holeParameters.channelNo.setIntValue(beamNumber);
                                            holeParameters.sampleIndex.setIntValue(sampleNumber + 1);
                                            holeParameters.maxPingsFromSeed.setIntValue(0);
                                            // Only samples weaker than the school's lower Sv limit
                                            // join the hole.
                                            holeParameters.svRange.setValue(FloatRange.of(-Float.MAX_VALUE, minThreshold));
                                            holeParameters.volumeRange.setMin(0.0f);
                                            holeParameters.numPingsRange.setMin(1.0f);
                                            holeParameters.svXVolumeRange.setValue(FloatRange.of(0.0f, 1e15f));
                                            final SingleFloodFill floodFill = new SingleFloodFill(aPing, holeParameters, getMatrix(), configurable.getEngine().getFileData(),
                                                    Optional.empty(), Optional.empty());
                                            floodFill.growFromIndex(aHandle, aPing.getPingIndex(), beamNumber, sampleNumber + 1);
                                            final PingBeamMask currentHoleMask = floodFill.getGrid();
                                            // Merged before dilation, so the record of filled
                                            // samples holds the undilated hole.
                                            finalPingMasks.mergeFrom(currentHoleMask);
                                            // From here on, currentHoleMask is the dilated hole;
                                            // both the enclosure check and the hole volume use it.
                                            floodFill.dilateMask(currentHoleMask);
                                            // Within the starting set of masks, mark everything around the hole as fully selected.
                                            // If any of these are not selected (or does not exist), reject the hole.
                                            if (isValidHole(currentHoleMask, aPingMasks, beamConfig)) {
                                                // A valid hole is defined by being fully enclosed within the starting set of beam masks.
                                                // The value in the untreated mask is then compared with the hole, and the size is included
                                                // if it is a 'sufficiently large' part of the school.
                                                final double volumeHole = calculator.computeVolume(currentHoleMask, aPing);
                                                final FloatSchoolParameter relativeSize
                                                        = new FloatSchoolParameter(new Name("RelativeSize", ""), "%", relativeSizes.getFormat());
                                                // The hole's share of the school volume in percent.
                                                // For example, 2.5 against 50 gives 5.0. A zero
                                                // total gives an infinite or NaN value.
                                                relativeSize.setValue(100.0 * volumeHole / volumeTotal);
                                                // Strictly greater, so with the default of 1.0, a
                                                // hole of exactly 1.0 % is dropped.
                                                if (relativeSize.getValue() > configurable.minHoleSize.getFloatValue()) {
                                                    final PingMaskParameter mask = new PingMaskParameter(new Name("PingMask"), "");
                                                    mask.setMask(currentHoleMask);
                                                    holeMasks.addValue(mask);
                                                    relativeSizes.addValue(relativeSize);
                                                }
                                            }
                                            // Only one fill is made per gap start.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Masks and sizes are added together, so this count matches the size list.
            holeCount.setValue(holeMasks.getList().size());
        }
        // Runs on every call, so the display follows the current hole masks even without
        // re-evaluation.
        renderer.updateVolumes(holeMasks, aPing, config.erodeDilateFilterWidth.getIntValue());
    }

    /**
     * Accepts a hole only if every contained sample has all six neighbours inside the hole or open
     * in the school mask. The hole must also have at least one contained sample from index 1 up.
     */
    private static boolean isValidHole(PingBeamMask aInnerVolume, PingBeamMask aOuterVolume, BeamGridPingItem beamConfig) {
        boolean hasInvalidPings = false;
        for (int beam = 1; beam <= beamConfig.getBeamCount(); beam++) {
            if (aInnerVolume.hasBeamMask(beam)) {
                if (!aOuterVolume.hasBeamMask(beam)) {
                    // Hole is not completely enclosed in the outer volume.
                    return false;
                }
                final BeamMask innerBeamMask = aInnerVolume.peekBeamMask(beam);
                // If any sample can exist at index 0 or index length - 1, it is an invalid hole not fully enclosed in the outer mask.
                if (innerBeamMask.contains(0) || innerBeamMask.contains(innerBeamMask.size() - 1)) {
                    return false;
                }
                final int beamAbove = beamConfig.nextRow(beam);
                final int beamBelow = beamConfig.previousRow(beam);
                final int beamLeft = beamConfig.previousInRow(beam);
                final int beamRight = beamConfig.nextInRow(beam);
                // A beam at the grid edge gets a neighbour number below 1 and cannot be checked on
                // that side.
                if (beamAbove < 1 || beamBelow < 1 || beamLeft < 1 || beamRight < 1) {
                    // We can only verify that a hole is surrounded by signal if we have a complete data set.
                    // A missing neighbouring beam means that we have an invalid volume.
                    return false;
                }
                // We can check the sample values above and below the hole
                for (int sample = 1; sample < innerBeamMask.size(); sample++) {
                    if (innerBeamMask.contains(sample)) {
                        hasInvalidPings = true;
                        // Each sample within a beam must be bordered by samples on all sides that are part of the outer volume (and contained within our mask)
                        if (!isOutsideHole(aInnerVolume, aOuterVolume, beamLeft, sample)
                                || !isOutsideHole(aInnerVolume, aOuterVolume, beamRight, sample)
                                || !isOutsideHole(aInnerVolume, aOuterVolume, beamAbove, sample)
                                || !isOutsideHole(aInnerVolume, aOuterVolume, beamBelow, sample)
                                || !isOutsideHole(aInnerVolume, aOuterVolume, beam, sample + 1)
                                || !isOutsideHole(aInnerVolume, aOuterVolume, beam, sample - 1)) {
                            return false;
                        }
                    }
                }
            }
        }
        return hasInvalidPings;
    }

    private static boolean isOutsideHole(PingBeamMask aInnerVolume, PingBeamMask aOuterVolume, int aBeamNumber, int aSampleIndex) {
        return aInnerVolume.isOpen(aBeamNumber, aSampleIndex) || aOuterVolume.isOpen(aBeamNumber, aSampleIndex);
    }

    /**
     * The number of holes accepted at the last evaluation.
     */
    public int requireState() {
        return holeCount.getValue();
    }

    public FloatListSchoolParameter getRelativeSizes() {
        return relativeSizes;
    }

    @Override
    public ParameterTable createInfoView() {
        return renderer;
    }

    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return List.of(holeCount, relativeSizes, holeMasks);
    }

}
