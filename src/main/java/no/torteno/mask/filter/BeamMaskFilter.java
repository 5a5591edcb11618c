/*
 * Accepts a sample only if it falls inside a mask built from its ping and the transducer geometry,
 * while every ping passes acceptSeed. acceptPing builds the MaskBuilder on first use and caches it
 * by ping id.
 */
package no.torteno.mask.filter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.MaskBuilder;

public final class BeamMaskFilter implements SchoolFilter {
    private final ProfosTransducerParameters geometry;
    /**
     * Bounded to 100 masks; the mask of an evicted ping is rebuilt the next time one of its
     * samples is asked for.
     */
    private final Cache<SonarFile, MaskBuilder> maskCache = CacheBuilder.newBuilder().maximumSize(100).build();

    public BeamMaskFilter(final ProfosTransducerParameters geometry) {
        this.geometry = geometry;
    }

    @Override
    public boolean acceptSeed(final SonarFile id) {
        return true;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        var source = maskCache.getIfPresent(ping.getId());
        if (source == null) {
            source = new MaskBuilder(ping, geometry);
            maskCache.put(ping.getId(), source);
        }
        return source.contains(beam, sample);
    }
}
