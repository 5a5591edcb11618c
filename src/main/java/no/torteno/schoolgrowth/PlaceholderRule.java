package no.torteno.schoolgrowth;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;

/**
 * Placeholder rule whose real logic is performed directly inside {@code computeBeams}.
 *
 * <p>The {@link TrackingFilter} failure tracking inside {@code computeBeams} satisfies this
 * criterion, so {@link #matchesPair} is never called for this rule.
 */
final class PlaceholderRule extends PairRule {

    /**
     * Uses the red colour; the rule exists so that failures of the tracked filter have a highlight
     * entry.
     */
    PlaceholderRule() { super(redColor); }

    @Override
    public boolean matchesPair(BeamMaskSet mask, Ping ping, SchoolDetectionConfig cfg, ProfosTransducerParameters beamCfg) {
        // Any call is a usage error, because this rule is evaluated through the TrackingFilter
        // flag instead.
        throw new UnsupportedOperationException();
    }
}
