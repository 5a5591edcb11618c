package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.List;

/**
 * An ordered cascade of masked weightings: each beam is offered to the links in turn and lands in
 * the first one whose mask accepts it.
 */
final class WeightingChain {
    private final List<MaskedWeighting> masks;

    WeightingChain(List<MaskedWeighting> masks) {
        this.masks = masks;
    }

    /** Distributes the value across target bins using the first mask that accepts {@code beam}. */
    void accumulate(PingSample sample, double value, int beam, float weight) {
        // Order matters: a beam taken by an earlier link never reaches later ones, and a beam no
        // link accepts adds nothing.
        for (MaskedWeighting masked : masks) {
            if (masked.accumulate(sample, value, beam, weight)) {
                return;
            }
        }
    }
}
