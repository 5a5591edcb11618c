package no.torteno.schoolgrowth;

import no.torteno.profos.data.PingNavigator;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.mask.filter.SchoolDetectionConfig;

/**
 * A criterion that applies to the mask registry of a grown school.
 */
abstract class PathRule extends ColorCriterion {

    /**
     * The colour identifies this rule's results when they are highlighted.
     */
    PathRule(java.awt.Color color) {
        super(color);
    }

    /**
     * Evaluates the criterion for one grown school.
     *
     * @param schoolObj collected masks for the school candidate
     * @param schoolCfg current grow parameters
     * @param grid      map model for ping lookup
     * @return {@code true} if the criterion passes and the school should be accepted
     */
    abstract boolean matchesPath(MaskRegistry schoolObj, SchoolDetectionConfig schoolCfg,
                                 PingNavigator grid);
}
