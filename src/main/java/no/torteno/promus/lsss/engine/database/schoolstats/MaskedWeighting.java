package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.Map;

import no.torteno.korona.util.masking.BeamMask;

/**
 * One link in a weighting chain: distributes a beam value across the target bins when its mask
 * admits the beam.
 */
final class MaskedWeighting {
    private final BeamMask mask;
    private final Map<Integer, Float> weights;

    MaskedWeighting(BeamMask mask, Map<Integer, Float> weights) {
        this.mask = mask;
        this.weights = weights;
    }

    /** Adds the value and its weight to each target bin when the beam lies inside the mask. */
    boolean accumulate(PingSample pingSample, double value, int beam, float weight) {
        // A rejected beam leaves the sample untouched and returns false, so the chain can offer it
        // to the next link.
        if (mask.contains(beam)) {
            for (Map.Entry<Integer, Float> entry : weights.entrySet()) {
                // The raw weight is added once per target bin, so the count and raw sum grow per
                // target rather than per beam.
                pingSample.addValue(entry.getKey(), value * entry.getValue(), weight);
                // Adds only the target weight as a percentage, independent of the value: a weight
                // of 0.25 adds 25.
                pingSample.weightedTotal += entry.getValue() * 100.f;
            }
            return true;
        }
        return false;
    }
}
