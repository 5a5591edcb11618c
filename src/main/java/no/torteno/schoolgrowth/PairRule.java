package no.torteno.schoolgrowth;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;

/**
 * A criterion that applies to a single beam mask set and its parent ping.
 *
 * <p>Instances are held by {@link GrowthSearch} for the duration of one grow operation.
 */
abstract class PairRule extends ColorCriterion {

    /**
     * The colour identifies this rule's results when they are highlighted.
     */
    PairRule(java.awt.Color color) {
        super(color);
    }

    /**
     * Evaluates the criterion for one beam mask set and its parent ping.
     *
     * @param mask grown beam-mask set to evaluate
     * @param ping parent ping
     * @param cfg  current grow parameters
     * @param cm   beam-configuration model
     * @return {@code true} if the criterion passes
     */
    abstract boolean matchesPair(BeamMaskSet mask, Ping ping, SchoolDetectionConfig cfg,
                                 ProfosTransducerParameters cm);
}
