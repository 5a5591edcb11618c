package no.torteno.mask.filter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import no.torteno.sonar.model.config.ConfigurationModel;
import no.torteno.sonar.model.ping.Ping;
import no.torteno.sonar.model.ping.PingId;
import no.torteno.sonar.model.ping.grid.DataFileSetMapper;
import no.torteno.sonar.model.ping.grid.DepthProfile;
import no.torteno.tools.math.ArrayMath;

/**
 * Accepts samples whose Sv is at least a smoothed profile of the ping raised by the threshold.
 */
public final class ThresholdFilter implements SchoolFilter {

    private final float threshold;
    private final ConfigurationModel beamGeometry;
    private final Cache<PingId, DepthProfile> gridCache = CacheBuilder.newBuilder().maximumSize(100).build();

    public ThresholdFilter(final float threshold, final ConfigurationModel beamGeometry) {
        this.threshold = threshold;
        this.beamGeometry = beamGeometry;
    }

    @Override
    public boolean acceptSeed(final PingId id) {
        return true;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        final var value = ping.getSamples().getSvGrid().get(beam, sample);
        final var grid = getGrid(ping);
        return value >= grid.valueAt(grid.indexOf(sample));
    }

    private DepthProfile getGrid(final Ping ping) {
        var grid = gridCache.getIfPresent(ping.getId());
        if (grid == null) {
            grid = buildGrid(ping);
            gridCache.put(ping.getId(), grid);
        }
        return grid;
    }

    private DepthProfile buildGrid(final Ping ping) {
        final var data = DataFileSetMapper.map(ping, beamGeometry);
        final var smooth = SchoolDetectionConfig.GAUSSIAN_KERNEL.smooth(data.getValues());
        ArrayMath.add(smooth, threshold);
        return new DepthProfile(data.getLength(), smooth);
    }

}
