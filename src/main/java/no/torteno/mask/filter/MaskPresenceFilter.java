/*
 * Filters seeds and ping cells by whether the registry holds a mask, with the inverted flag
 * choosing which outcome passes.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;

public final class MaskPresenceFilter implements SchoolFilter {
    private final MaskRegistry masks;
    private final boolean inverted;

    public MaskPresenceFilter(MaskRegistry masks, boolean inverted) {
        this.masks = masks;
        this.inverted = inverted;
    }

    @Override
    public boolean acceptSeed(SonarFile seed) {
        // Accepts when mask presence equals the flag: with inverted false, a seed without a mask
        // gives false == false and passes, while one with a mask is rejected.
        return this.inverted == (masks.getMask(seed) != null);
    }

    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        var set = masks.getMask(ping.getId());
        // A missing set counts as not contained, so with inverted true, cells of unmasked pings
        // are rejected.
        return this.inverted == (set != null && set.contains(beam, sample));
    }
}
