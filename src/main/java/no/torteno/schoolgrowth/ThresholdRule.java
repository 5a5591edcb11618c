/*
 * Pair rule that needs at least one sample of a grown region to reach a threshold in the ping's
 * values grid, and at least one sample of the other grid to be finite or positive infinity. The
 * threshold is either fixed or a smoothed per-ping median profile plus an offset, with profiles
 * cached by ping id. Both scans walk the start/end pairs of each beam's compact mask. Rejections
 * are shown white.
 */
package no.torteno.schoolgrowth;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.FloatGrid;
import no.torteno.beam.transform.SampledProfile;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.korona.util.masking.BeamMask;

/**
 * Accepts regions where some sample reaches the configured threshold and some sample has
 * an alternate value of at least {@code -Float.MAX_VALUE}.
 */
final class ThresholdRule extends PairRule {

    /** Per-ping statistics cache (the same ping is evaluated many times). */
    private final Cache<SonarFile, SampledProfile> maskCache;

    ThresholdRule() {
        super(whiteColor);
        // Holds up to 100 smoothed profiles keyed by ping id. Entries are not tied to the
        // parameters, so a profile computed with one ProfosTransducerParameters is reused for
        // later calls that pass another.
        maskCache = CacheBuilder.newBuilder().maximumSize(100).build();
    }

    @Override
    public boolean matchesPair(BeamMaskSet mask, Ping ping, SchoolDetectionConfig cfg,
                               ProfosTransducerParameters cm) {
        // The threshold check runs first, and withinLimit is evaluated only if it passes.
        return passesThresholds(mask, ping, cfg, cm) && withinLimit(mask, ping);
    }

    /** Checks that some sample of the region has an alternate value of at least {@code -Float.MAX_VALUE}. */
    private static boolean withinLimit(BeamMaskSet sp, Ping ping) {
        // Any finite value or positive infinity meets -Float.MAX_VALUE, so only NaN or
        // negative-infinity samples fail. A region with no set samples returns false.
        return exceedsThreshold(sp, ping.getGrid().getGrid(), -Float.MAX_VALUE);
    }

    /** Checks that some sample reaches the adaptive or fixed threshold plus the delta. */
    private boolean passesThresholds(BeamMaskSet sp, Ping ping, SchoolDetectionConfig cfg,
                                     ProfosTransducerParameters cm) {
        if (cfg.useAdaptiveThreshold.getBooleanValue()) {
            SampledProfile stats = getStatistics(ping, cm);
            // In adaptive mode, a sample at index j must reach the profile at j plus
            // adaptiveThreshold plus minMaxDeltaSv. For example, a profile value of -75, a
            // threshold of 10 and a delta of 3 require -62.
            float thres = cfg.adaptiveThreshold.getFloatValue() + cfg.minMaxDeltaSv.getFloatValue();
            return exceedsStatistics(sp, ping.getGrid().getValues(), stats, thres);
        }
        // In fixed mode, for example, minValue -70 and minMaxDeltaSv 6 require some sample of at
        // least -64.
        float thres = cfg.minValue.getFloatValue() + cfg.minMaxDeltaSv.getFloatValue();
        return exceedsThreshold(sp, ping.getGrid().getValues(), thres);
    }

    private SampledProfile getStatistics(Ping p, ProfosTransducerParameters cm) {
        SampledProfile stats = maskCache.getIfPresent(p.getId());
        if (stats == null) {
            stats = BeamCalculations.medianProfile(p, cm);
            // Keeps the profile's start and replaces its values with GAUSSIAN_KERNEL-smoothed ones
            // before caching.
            stats = new SampledProfile(stats.start(), SchoolDetectionConfig.GAUSSIAN_KERNEL.smooth(
                    stats.values()));
            maskCache.put(p.getId(), stats);
        }
        return stats;
    }

    private static boolean exceedsStatistics(BeamMaskSet skeleton, FloatGrid grid, SampledProfile stats, float thres) {
        final BeamMask[] beams = skeleton.getMasks();
        for (int i = 0; i < beams.length; i++) {
            BeamMask element = beams[i];
            if (element == null) continue;
            int[] indexes = element.getCompactBeamMask().getIndexes();
            int self = 0;
            while (self < indexes.length) {
                int xLevel = indexes[self++];
                int yAs = indexes[self++];
                // Each pair is a start and an exclusive end, so the pair 3, 6 checks samples 3, 4
                // and 5. Null beams are skipped above.
                for (int j = xLevel; j < yAs; j++) {
                    // Returns at the first sample that reaches the threshold, so the rest of the
                    // region is not scanned.
                    if (grid.valueAt(i, j) >= stats.getValueAt(j) + thres) return true;
                }
            }
        }
        return false;
    }

    private static boolean exceedsThreshold(BeamMaskSet skeleton, FloatGrid grid, float thres) {
        final BeamMask[] beams = skeleton.getMasks();
        for (int i = 0; i < beams.length; i++) {
            BeamMask element = beams[i];
            if (element == null) continue;
            int xLevel = 0;
            int[] indexes = element.getCompactBeamMask().getIndexes();
            while (xLevel < indexes.length) {
                int yAs = indexes[xLevel++];
                int die = indexes[xLevel++];
                for (int j = yAs; j < die; j++) {
                    // Uses the same pair walk as exceedsStatistics, but compares every sample with
                    // one fixed value.
                    if (grid.valueAt(i, j) >= thres) return true;
                }
            }
        }
        return false;
    }
}
