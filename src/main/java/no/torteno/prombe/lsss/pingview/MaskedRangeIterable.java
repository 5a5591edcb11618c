/*
 * Reports the masked index ranges of one ChannelData to a MaskedRangeConsumer.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.korona.data.ping.items.channel.ChannelData;

@FunctionalInterface
interface MaskedRangeIterable {
    void forEachMaskedRange(ChannelData channelData, MaskedRangeConsumer maskedRangeConsumer);
}
