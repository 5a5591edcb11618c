package no.torteno.schoolgrowth;

import java.util.Objects;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolFilter;

/**
 * Accepts samples that are not yet part of {@link GrowthSearch#schoolMasks} and that belong
 * to a region accepted for the ping in {@link GrowthSearch#beamCache}.
 */
final class CandidateFilter implements SchoolFilter {

    final GrowthSearch growth;

    CandidateFilter(GrowthSearch growth) {
        this.growth = Objects.requireNonNull(growth);
    }


    @Override
    public boolean acceptSeed(SonarFile seed) {
        // Every seed passes; the restriction is applied per sample in acceptPing.
        return true;
    }

    @Override
    public boolean acceptPing(Ping p, int beamIndex, int sampleNumber) {
        // Samples already in a recorded school are rejected first, so growing never claims them
        // twice.
        BeamMaskSet beams = growth.schoolMasks.getMask(p.getId());
        if (beams != null && beams.contains(beamIndex, sampleNumber))
            return false;
        // A cache miss runs computeBeams for the whole ping on this thread.
        BeamMaskSet s = growth.beamCache.getUnchecked(p.getId());
        return s.contains(beamIndex, sampleNumber);
    }
}
