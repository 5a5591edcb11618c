package no.torteno.mask.filter;

import no.torteno.sonar.model.ping.MapModel;
import no.torteno.sonar.model.ping.Ping;
import no.torteno.sonar.model.ping.PingId;
import no.torteno.sonar.model.ping.PlaybackDirection;
import no.torteno.tools.concurrent.AsyncHandle;

public final class PingRangeFilter implements SchoolFilter {

    private final int minPing;
    private final int maxPing;

    public PingRangeFilter(final int maxPingFromSeed, final PingId seed, final MapModel pingSource, final AsyncHandle handle) {
        minPing = findEndPing(maxPingFromSeed, seed, pingSource, handle, PlaybackDirection.BACKWARD);
        maxPing = findEndPing(maxPingFromSeed, seed, pingSource, handle, PlaybackDirection.FORWARD);
    }

    private static int findEndPing(final int maxPingFromSeed, final PingId seed, final MapModel pingSource,
                                   final AsyncHandle handle, final PlaybackDirection endId) {
        var end = seed;
        for (int i = 0; i < maxPingFromSeed; i++) {
            final var current = pingSource.getNeighbor(end, endId);
            if (current != null && !handle.isCancelled()) {
                end = current;
            } else {
                break;
            }
        }
        return end.getIndex();
    }

    public int getMaxPing() {
        return maxPing;
    }

    @Override
    public boolean acceptSeed(final PingId id) {
        final int ping = id.getIndex();
        return ping >= minPing && ping <= maxPing;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        return true;
    }
}
