/*
 * Walks the ordered FileSequence by beam mode and loads pings through a LoadingCache keyed by
 * SonarFile. A neighbor search steps through the sequence in one direction and looks at no more
 * than NEIGHBOR_LIMIT entries. It loads a ping for any entry that isUnset, because the Ping
 * constructor sets that entry's channel before its mode is checked. createDataSet pairs a ping
 * with the nearest ping of the other mode, omni or vertical.
 */
package no.torteno.profos.data;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;

import org.jspecify.annotations.Nullable;

public final class PingNavigator {

    /**
     * Maximum number of segments to search for a neighbor of a given beam
     * mode.
     */
    private static final int NEIGHBOR_LIMIT = 5;

    private final FileSequence index;
    private final LoadingCache<SonarFile, Ping> cache;

    public PingNavigator(FileSequence index, SonarCache pingCache) {
        this(index, buildCache(pingCache));
    }

    public PingNavigator(FileSequence index, LoadingCache<SonarFile, Ping> cache) {
        this.index = index;
        this.cache = cache;
    }

    private static LoadingCache<SonarFile, Ping> buildCache(SonarCache pings) {
        // Holds up to 100 pings through soft references, so memory pressure may evict them; a miss
        // loads through pings.loadOrFallback.
        return CacheBuilder.newBuilder().softValues().maximumSize(100)
                .build(CacheLoader.from(pings::loadOrFallback));
    }

    public FileSequence getBoundingBox() {
        return index;
    }

    public LoadingCache<SonarFile, Ping> getCache() {
        return cache;
    }

    /**
     * Returns the ping of the given segment together with the nearest ping of
     * the other beam mode.
     *
     * @param origin origin segment
     * @return ping selection, with the omni ping as {@code second} and the
     * vertical ping as {@code third}
     */
    public PingSelection createDataSet(SonarFile origin) {
        Ping first = getPing(origin);
        // An omni origin looks forward for a vertical ping and a vertical origin looks backward
        // for an omni one; findAdjacentPing falls back to the other direction when nothing is
        // found.
        if (first.getId().isOmni()) {
            return new PingSelection(
                    first,
                    first,
                    findAdjacentPing(origin, Direction.FORWARD, BeamMode.VERTICAL));
        } else {
            return new PingSelection(
                    first,
                    findAdjacentPing(origin, Direction.BACKWARD, BeamMode.OMNI),
                    first);
        }
    }

    public Ping getPing(SonarFile origin) {
        return cache.getUnchecked(origin);
    }

    public @Nullable SonarFile getNeighbor(SonarFile origin, Direction direction) {
        return findNeighborAt(origin, direction, origin.getMode());
    }

    public @Nullable SonarFile findNeighborAt(SonarFile origin, Direction direction, BeamMode mode) {
        // The search starts one step away, so the origin itself is never returned; the result is
        // null at either end of the sequence.
        SonarFile first = index.getNeighbor(origin, direction);
        if (first != null) {
            return findNeighbor(first, direction, mode);
        }
        return null;
    }

    public @Nullable Ping loadNeighborPing(SonarFile segment, Direction direction) {
        return loadNeighborPingWithMode(segment, direction, segment.getMode());
    }

    public @Nullable Ping loadNeighborPingWithMode(SonarFile segment,
            Direction direction, BeamMode wantedMode) {
        SonarFile next = findNeighborAt(segment, direction, wantedMode);
        if (next != null) {
            return getPing(next);
        }
        return null;
    }

    private @Nullable Ping findAdjacentPing(SonarFile origin, Direction direction, BeamMode mode) {
        SonarFile file = findNeighbor(origin, direction, mode);
        // The first search includes the origin itself, while the fallback through findNeighborAt
        // starts one step past it.
        if (file == null) {
            file = findNeighborAt(origin, direction.opposite(), mode);
        }
        return file != null ? getPing(file) : null;
    }

    public @Nullable SonarFile findNeighbor(SonarFile origin, Direction direction, BeamMode neighborMode) {
        List<SonarFile> segs = index.getPings();
        // Clamping keeps an out-of-range origin index in bounds, and end stops at -1 or size as an
        // exclusive limit; e.g. i = 2 going BACKWARD gives end = clamp(-3, -1, size) = -1,
        // visiting 2, 1, 0.
        int i = Math.clamp(index.indexOf(origin), 0, segs.size() - 1);
        int end = Math.clamp(i + direction.getValue() * NEIGHBOR_LIMIT, -1, segs.size());
        while (i != end) {
            var file = segs.get(i);
            if (file.isUnset()) {
                getPing(file);
            }
            if (file.getMode() == neighborMode) {
                return file;
            }
            i += direction.getValue();
        }
        return null;
    }

}
