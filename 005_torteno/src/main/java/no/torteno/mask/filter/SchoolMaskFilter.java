package no.torteno.mask.filter;

import no.torteno.sonar.data.ping.Ping;
import no.torteno.sonar.data.ping.PingId;
import no.torteno.sonar.data.ping.mask.BeamMaskSet;

public final class SchoolMaskFilter implements SchoolFilter {
    private final int schoolId;
    private final BeamMaskSet beamMask;
    private final boolean inverted;

    public SchoolMaskFilter(PingId school, BeamMaskSet beamMask, boolean inverted) {
        this.schoolId = school.getSchoolId();
        this.beamMask = beamMask;
        this.inverted = inverted;
    }

    @Override
    public boolean acceptSeed(PingId seed) {
        return seed.getSchoolId() == this.schoolId;
    }

    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        return this.inverted == beamMask.contains(beam, sample);
    }
}
