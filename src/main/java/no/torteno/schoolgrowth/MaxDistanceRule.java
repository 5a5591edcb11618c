/*
 * Pair rule that passes a grown beam-mask set when BeamGeometry.meanWidth for it in its ping is at
 * most the maxAspectRatio setting, with an equal value passing; rejections are shown light pink.
 */
package no.torteno.schoolgrowth;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.app.view.BeamGeometry;

/**
 * Accepts schools whose mean width does not exceed the configured maximum.
 */
final class MaxDistanceRule extends PairRule {

    MaxDistanceRule() { super(lightPinkColor); }

    @Override
    public boolean matchesPair(BeamMaskSet mask, Ping p, SchoolDetectionConfig cfg, ProfosTransducerParameters beamCfg) {
        return BeamGeometry.meanWidth(mask, p) <= cfg.maxAspectRatio.getFloatValue();
    }
}
