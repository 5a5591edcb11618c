package no.torteno.schoolgrowth;

import no.torteno.app.data.config.ConfigurationModel;
import no.torteno.app.data.ping.Ping;
import no.torteno.app.data.ping.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;

/**
 * Placeholder rule whose real logic is performed directly inside {@code computeBeams}.
 *
 * <p>The {@link TrackingFilter} failure tracking inside {@code computeBeams} satisfies this
 * criterion, so {@link #matchesPair} is never called for this rule.
 */
final class PlaceholderRule extends PairRule {

    PlaceholderRule() { super(redColor); }

    @Override
    public boolean matchesPair(BeamMaskSet mask, Ping ping, SchoolDetectionConfig cfg, ConfigurationModel beamCfg) {
        throw new UnsupportedOperationException();
    }
}
