package no.torteno.mask.filter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import no.torteno.sonar.model.config.ConfigurationModel;
import no.torteno.sonar.model.ping.Ping;
import no.torteno.sonar.model.ping.PingId;
import no.torteno.sonar.model.ping.mask.ColormapSource;

public final class BeamMaskFilter implements SchoolFilter {
    private final ConfigurationModel geometry;
    private final Cache<PingId, ColormapSource> maskCache = CacheBuilder.newBuilder().maximumSize(100).build();

    public BeamMaskFilter(final ConfigurationModel geometry) {
        this.geometry = geometry;
    }

    @Override
    public boolean acceptSeed(final PingId id) {
        return true;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        var source = maskCache.getIfPresent(ping.getId());
        if (source == null) {
            source = new ColormapSource(ping, geometry);
            maskCache.put(ping.getId(), source);
        }
        return source.accepts(beam, sample);
    }
}
