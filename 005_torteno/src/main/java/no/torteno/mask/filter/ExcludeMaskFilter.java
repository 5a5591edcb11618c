package no.torteno.mask.filter;

import no.torteno.sonar.data.ping.Ping;
import no.torteno.sonar.data.ping.PingId;

public final class ExcludeMaskFilter implements SchoolFilter {
    private final MaskRegistry masks;

    public ExcludeMaskFilter(MaskRegistry masks) {
        this.masks = masks;
    }

    @Override
    public boolean acceptSeed(PingId seed) {
        return true;
    }


    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        var set = this.masks.getMask(ping.getId());
        if (set == null) {
            return true;
        }

        var mask = set.getBeamMask(beam);
        if (mask == null) {
            return true;
        }

        // Samples covered by the mask are rejected
        return !mask.getCompactBeamMask().contains(sample);
    }
}
