/*
 * Rejects pings that the engine context marks as excluded. The set of excluded indices is built
 * once in the constructor from every ping in the data file set. Each later test is a single set
 * lookup.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.prombe.lsss.engine.core.EngineContext;

import org.jspecify.annotations.Nullable;

public final class ExcludedPingFilter implements PingFilter {

    private final Set<PingIndex> excludedPings;

    public ExcludedPingFilter(EngineContext context) {
        excludedPings = context.getDataFileSet()
                .getPingIndices()
                .stream()
                .filter(context.getPingExclusion()::isExcluded)
                .collect(Collectors.toSet());
    }

    @Override
    public boolean canGoTo(PingIndex pingIndex, @Nullable RejectionLog rejectionLog) {
        if (excludedPings.contains(pingIndex)) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Ping is excluded");
            }
            return false;
        }
        return true;
    }

}
