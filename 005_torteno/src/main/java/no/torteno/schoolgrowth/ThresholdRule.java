package no.torteno.schoolgrowth;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import no.torteno.app.data.config.ConfigurationModel;
import no.torteno.app.data.ping.Ping;
import no.torteno.app.data.ping.PingId;
import no.torteno.app.data.ping.SampleData;
import no.torteno.app.data.ping.analysis.SampleStatistics;
import no.torteno.app.data.ping.analysis.SampleStatisticsCalculator;
import no.torteno.app.data.ping.mask.BeamMaskSet;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.korona.util.masking.BeamMask;

/**
 * Accepts regions where some sample reaches the configured threshold and some sample has
 * an alternate value of at least {@code -Float.MAX_VALUE}.
 */
final class ThresholdRule extends PairRule {

    /** Per-ping statistics cache (the same ping is evaluated many times). */
    private final Cache<PingId, SampleStatistics> maskCache;

    ThresholdRule() {
        super(whiteColor);
        maskCache = CacheBuilder.newBuilder().maximumSize(100).build();
    }

    @Override
    public boolean matchesPair(BeamMaskSet mask, Ping ping, SchoolDetectionConfig cfg,
                               ConfigurationModel cm) {
        return passesThresholds(mask, ping, cfg, cm) && withinLimit(mask, ping);
    }

    /** Checks that some sample of the region has an alternate value of at least {@code -Float.MAX_VALUE}. */
    private static boolean withinLimit(BeamMaskSet sp, Ping ping) {
        return exceedsThreshold(sp, ping.getSamples().getAlternateValues(), -Float.MAX_VALUE);
    }

    /** Checks that some sample reaches the adaptive or fixed threshold plus the delta. */
    private boolean passesThresholds(BeamMaskSet sp, Ping ping, SchoolDetectionConfig cfg,
                                     ConfigurationModel cm) {
        if (cfg.useAdaptiveThreshold.getBooleanValue()) {
            SampleStatistics stats = getStatistics(ping, cm);
            float thres = cfg.adaptiveThreshold.getFloatValue() + cfg.minMaxDeltaSv.getFloatValue();
            return exceedsStatistics(sp, ping.getSamples().getValues(), stats, thres);
        }
        float thres = cfg.minValue.getFloatValue() + cfg.minMaxDeltaSv.getFloatValue();
        return exceedsThreshold(sp, ping.getSamples().getValues(), thres);
    }

    private SampleStatistics getStatistics(Ping p, ConfigurationModel cm) {
        SampleStatistics stats = maskCache.getIfPresent(p.getId());
        if (stats == null) {
            stats = SampleStatisticsCalculator.compute(p, cm);
            stats = new SampleStatistics(stats.getPositions(), SchoolDetectionConfig.GAUSSIAN_KERNEL.smooth(
                    stats.getValues()));
            maskCache.put(p.getId(), stats);
        }
        return stats;
    }

    private static boolean exceedsStatistics(BeamMaskSet skeleton, SampleData grid, SampleStatistics stats, float thres) {
        final BeamMask[] beams = skeleton.getBeamMasks();
        for (int i = 0; i < beams.length; i++) {
            BeamMask element = beams[i];
            if (element == null) continue;
            int[] indexes = element.getCompactBeamMask().getIndexes();
            int self = 0;
            while (self < indexes.length) {
                int xLevel = indexes[self++];
                int yAs = indexes[self++];
                for (int j = xLevel; j < yAs; j++) {
                    if (grid.getValue(i, j) >= stats.getValueAt(j) + thres) return true;
                }
            }
        }
        return false;
    }

    private static boolean exceedsThreshold(BeamMaskSet skeleton, SampleData grid, float thres) {
        final BeamMask[] beams = skeleton.getBeamMasks();
        for (int i = 0; i < beams.length; i++) {
            BeamMask element = beams[i];
            if (element == null) continue;
            int xLevel = 0;
            int[] indexes = element.getCompactBeamMask().getIndexes();
            while (xLevel < indexes.length) {
                int yAs = indexes[xLevel++];
                int die = indexes[xLevel++];
                for (int j = yAs; j < die; j++) {
                    if (grid.getValue(i, j) >= thres) return true;
                }
            }
        }
        return false;
    }
}
