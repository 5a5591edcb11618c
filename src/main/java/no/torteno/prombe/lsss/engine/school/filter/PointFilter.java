/*
 * Tests whether one sample of a ping's channel may be accepted. The and method chains two filters
 * with a short-circuit AND, so only the first rejecting filter writes to the log.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface PointFilter {

    boolean canGoTo(Ping ping, PowerData powerData, ChannelSample pt, @Nullable RejectionLog rejectionLog);

    default PointFilter and(PointFilter next) {
        return (d, s, pt, rl) -> this.canGoTo(d, s, pt, rl) && next.canGoTo(d, s, pt, rl);
    }

}
