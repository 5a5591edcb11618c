/*
 * Accepts pings whose number lies within windowSize of a reference ping. Both bounds are inclusive
 * and fixed at construction.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.PingIndex;

import org.jspecify.annotations.Nullable;

public final class PingWindowFilter implements PingFilter {

    private final long minPingNumber;
    private final long maxPingNumber;

    /**
     * With reference ping 100 and windowSize 5, pings 95 to 105 pass, while 94 and 106 are
     * rejected. A negative windowSize makes the minimum exceed the maximum, so every ping fails.
     */
    public PingWindowFilter(PingIndex reference, int windowSize) {
        this.minPingNumber = reference.getPingNumber() - windowSize;
        this.maxPingNumber = reference.getPingNumber() + windowSize;
    }

    @Override
    public boolean canGoTo(PingIndex pingIndex, @Nullable RejectionLog rejectionLog) {
        long pingNumber = pingIndex.getPingNumber();
        if (pingNumber < minPingNumber || pingNumber > maxPingNumber) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Ping is to far from seed");
            }
            return false;
        }
        return true;
    }

}
