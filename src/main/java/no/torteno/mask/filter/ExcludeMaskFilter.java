/*
 * Rejects samples covered by a stored mask and accepts everything else: every seed passes, and a
 * ping cell is rejected only when the registry holds a mask set for the ping's id, that set has a
 * mask for the beam, and that beam mask contains the sample.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;

public final class ExcludeMaskFilter implements SchoolFilter {
    private final MaskRegistry masks;

    public ExcludeMaskFilter(MaskRegistry masks) {
        this.masks = masks;
    }

    @Override
    public boolean acceptSeed(SonarFile seed) {
        return true;
    }


    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        var set = this.masks.getMask(ping.getId());
        if (set == null) {
            return true;
        }

        // A set may lack a mask for some beams; such beams are not excluded at all.
        var mask = set.getMaskOrNull(beam);
        if (mask == null) {
            return true;
        }

        // Samples covered by the mask are rejected
        return !mask.getCompactBeamMask().contains(sample);
    }
}
