/*
 * Limits filtering to one school and its beam mask: seeds pass only when their number matches, and
 * cells pass according to mask membership and the inverted flag.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;

public final class SchoolMaskFilter implements SchoolFilter {
    private final int schoolId;
    private final BeamMaskSet beamMask;
    private final boolean inverted;

    public SchoolMaskFilter(SonarFile school, BeamMaskSet beamMask, boolean inverted) {
        // Only the file's number is kept, so any seed with an equal number is accepted.
        this.schoolId = school.getNumber();
        this.beamMask = beamMask;
        this.inverted = inverted;
    }

    @Override
    public boolean acceptSeed(SonarFile seed) {
        return seed.getNumber() == this.schoolId;
    }

    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        // With inverted false, a cell inside the mask gives false == true and is rejected, while
        // cells outside it pass.
        return this.inverted == beamMask.contains(beam, sample);
    }
}
