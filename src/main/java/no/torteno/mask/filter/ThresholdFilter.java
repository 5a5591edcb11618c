/*
 * Builds one threshold profile per ping over sample index: a median profile, smoothed with the
 * shared Gaussian kernel, plus the threshold. Up to 100 profiles are cached by ping id. acceptPing
 * compares one sample's value with the profile entry at that sample, and acceptSeed lets every
 * ping through.
 */
package no.torteno.mask.filter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.beam.transform.SampledProfile;
import no.torteno.tools.math.ArrayMath;

/**
 * Accepts samples whose Sv is at least a smoothed profile of the ping raised by the threshold.
 */
public final class ThresholdFilter implements SchoolFilter {

    private final float threshold;
    private final ProfosTransducerParameters beamGeometry;
    private final Cache<SonarFile, SampledProfile> gridCache = CacheBuilder.newBuilder().maximumSize(100).build();

    public ThresholdFilter(final float threshold, final ProfosTransducerParameters beamGeometry) {
        this.threshold = threshold;
        this.beamGeometry = beamGeometry;
    }

    @Override
    public boolean acceptSeed(final SonarFile id) {
        return true;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        final var value = ping.getGrid().getValues().valueAt(beam, sample);
        final var grid = getGrid(ping);
        // The sample index goes through clampIndex before the lookup. With a smoothed value of -60
        // dB and a threshold of 8, a sample needs at least -52 dB.
        return value >= grid.valueAt(grid.clampIndex(sample));
    }

    private SampledProfile getGrid(final Ping ping) {
        var grid = gridCache.getIfPresent(ping.getId());
        if (grid == null) {
            grid = buildGrid(ping);
            gridCache.put(ping.getId(), grid);
        }
        return grid;
    }

    private SampledProfile buildGrid(final Ping ping) {
        final var data = BeamCalculations.medianProfile(ping, beamGeometry);
        final var smooth = SchoolDetectionConfig.GAUSSIAN_KERNEL.smooth(data.values());
        // The threshold is added to every smoothed value once here, so acceptPing needs no further
        // arithmetic per sample.
        ArrayMath.add(smooth, threshold);
        return new SampledProfile(data.start(), smooth);
    }

}
