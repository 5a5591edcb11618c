/*
 * Keeps one lazily grown table of beam vertex positions for each BeamGeometry, and all callers
 * share it through a Guava loading cache with weak values. A table can be dropped once no caller
 * holds it. For each channel, vertexAt computes positions from the geometry on first use and
 * reuses them afterwards.
 */
package no.torteno.promus.display;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;

import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.BeamGeometry;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A cache for ProMUS beam positions.
 */
public final class BeamPositionCache {

    /**
     * Cache setup for beam position caches.
     */
    private static final LoadingCache<BeamGeometry, BeamPositionCache> CACHE
            = CacheBuilder
                    .newBuilder()
                    .weakValues()
                    .build(CacheLoader.from(BeamPositionCache::new));

    private final BeamGeometry ping;
    private final Vec3[][] vertices;

    private BeamPositionCache(final BeamGeometry ping) {
        this.ping = ping;
        this.vertices = new Vec3[ping.getCount()][];
        // Every channel slot starts as the same zero-length array. Slots are only ever replaced,
        // never written into, and channel c is stored at slot c - 1.
        Arrays.fill(vertices, new Vec3[0]);
    }

    public static BeamPositionCache of(final BeamGeometry ping) {
        return CACHE.getUnchecked(ping);
    }

    /**
     * Return the vertex position corresponding to the given channel index.
     */
    public Vec3 vertexAt(final ChannelData data, final int index) {
        int channel = data.getChannel();

        // Negative sample indexes are computed on every call and never stored.
        if (index < 0) {
            // Allow negative indexes, not to be cached
            return ping.vectorAt(data.getSampleDistance() * index, channel);
        }

        Vec3[] vecs = vertices[channel - 1];
        if (index >= vecs.length) {
            int length = vecs.length;
            // The table grows to at least the channel's sample count, and only the new slots are
            // computed. For example, an empty table with count 100 and index 5 fills slots 0..99,
            // and a later index 150 fills 100..150.
            vecs = Arrays.copyOf(vecs, Math.max(data.getCount(), index + 1));
            for (int beam = length; beam < vecs.length; beam++) {
                vecs[beam] = ping.vectorAt(data.getSampleDistance() * beam, channel);
            }
            vertices[channel - 1] = vecs;
        }
        return vecs[index];
    }
}
