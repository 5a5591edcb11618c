/*
 * Tests whether a whole ping may be used. The and method runs the second filter only when the
 * first accepts, so only the first rejection is logged.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.PingIndex;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface PingFilter {

    boolean canGoTo(PingIndex pingIndex, @Nullable RejectionLog rejectionLog);

    default PingFilter and(PingFilter next) {
        return (d, s) -> this.canGoTo(d, s) && next.canGoTo(d, s);
    }

}
