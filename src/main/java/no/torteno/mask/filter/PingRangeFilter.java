/*
 * Limits growth to pings within a fixed number of navigation steps of a seed. The constructor
 * walks backward and then forward from the seed once and stores the ping numbers where each walk
 * stopped. acceptSeed checks a ping number against that inclusive range, and samples are never
 * rejected.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.Direction;
import no.torteno.tools.concurrent.AsyncHandle;

public final class PingRangeFilter implements SchoolFilter {

    private final int minPing;
    private final int maxPing;

    public PingRangeFilter(final int maxPingFromSeed, final SonarFile seed, final PingNavigator pingSource, final AsyncHandle handle) {
        minPing = findEndPing(maxPingFromSeed, seed, pingSource, handle, Direction.BACKWARD);
        maxPing = findEndPing(maxPingFromSeed, seed, pingSource, handle, Direction.FORWARD);
    }

    /**
     * Steps up to maxPingFromSeed neighbours in one direction and stops early at the first missing
     * neighbour or on cancellation. With 0 steps, or with no neighbour at all, the seed's own
     * number is returned.
     */
    private static int findEndPing(final int maxPingFromSeed, final SonarFile seed, final PingNavigator pingSource,
                                   final AsyncHandle handle, final Direction endId) {
        var end = seed;
        for (int i = 0; i < maxPingFromSeed; i++) {
            final var current = pingSource.getNeighbor(end, endId);
            if (current != null && !handle.isCancelled()) {
                end = current;
            } else {
                break;
            }
        }
        return end.getNumber();
    }

    public int getMaxPing() {
        return maxPing;
    }

    @Override
    public boolean acceptSeed(final SonarFile id) {
        final int ping = id.getNumber();
        return ping >= minPing && ping <= maxPing;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        return true;
    }
}
