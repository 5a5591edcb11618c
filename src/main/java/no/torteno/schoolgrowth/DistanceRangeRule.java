/*
 * Pair rule that measures the area of a grown beam-mask set in its ping with BeamGeometry.areaOf
 * and passes it only when that area lies inside the inclusive range from minArea to maxArea;
 * rejections are shown yellow.
 */
package no.torteno.schoolgrowth;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.app.view.BeamGeometry;

/**
 * Accepts schools whose area lies within the configured min/max area bounds.
 */
final class DistanceRangeRule extends PairRule {

    DistanceRangeRule() { super(yellowColor); }

    @Override
    public boolean matchesPair(BeamMaskSet mask, Ping ping, SchoolDetectionConfig cfg, ProfosTransducerParameters beamCfg) {
        double measured = BeamGeometry.areaOf(mask, ping);
        return measured >= cfg.minArea.getFloatValue() && measured <= cfg.maxArea.getFloatValue();
    }
}
