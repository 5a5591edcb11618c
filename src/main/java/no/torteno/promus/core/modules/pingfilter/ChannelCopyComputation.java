/*
 * Duplicates chosen channels as new channels appended after the existing ones. The constructor
 * keeps the requested channel numbers that do not exceed the transducer count. It adds one new
 * channel per kept number to a copied configuration and installs that configuration. convertBot0
 * and convertPing then append data for the kept channels in the same order, so the i-th kept
 * channel is copied to channel transducerCount + i + 1.
 */
package no.torteno.promus.core.modules.pingfilter;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.ping.ChannelDepthDatagram;

final class ChannelCopyComputation extends ConcurrentPingModuleComputation {

    /**
     * Source channel numbers are 1-based and kept in the order given; a repeated number yields two
     * copies.
     */
    private final List<Integer> copyChannels;

    ChannelCopyComputation(ChannelCopyModule module, ComputationContext context, PingSource source) {
        super(module, context, source);
        var nc = source.getPingConfiguration().createCopy();
        var cfg = nc.getRawFileConfiguration();
        copyChannels = module.channelsToCopy.getValue().stream()
                .filter(c -> c <= cfg.getTransducerCount())
                .toList();
        for (var ch : copyChannels) {
            // The 1-based channel number is converted to a 0-based index into the transducer list.
            cfg.newChannel(cfg.getTransducers().get(ch - 1));
        }
        setNewPingConfiguration(nc);
    }

    @Override
    public Bot0Datagram convertBot0(Bot0Datagram raw) {
        var r = raw;
        for (var ch : copyChannels) {
            // Channels are added in list order so that they line up with the numbering set up in
            // the constructor.
            r = r.copyWithAddedChannel(ch);
        }
        return r;
    }

    @Override
    protected void convertPing(Ping oldPing, Ping newPing) {
        // The original items are added first, so the channels to copy can be looked up in newPing
        // itself.
        newPing.addAll(oldPing.getPingItems());
        var chs = copyChannels;
        for (int i = 0; i < chs.size(); ++i) {
            // Example: with 4 transducers in the old configuration and copyChannels [2, 3],
            // channel 2 is copied to channel 5 and channel 3 to channel 6.
            var dstChannel = oldPing.getRawFileConfiguration().getTransducerCount() + i + 1;

            var data = newPing.getPowerData(chs.get(i));
            // If a source channel has no power data in this ping, only its depth datagram, if any,
            // is copied.
            if (data != null) {
                var copy = data.makeCopyWithAllData();
                copy.setChannel(dstChannel);
                newPing.add(copy);
            }

            var depth = newPing.getPerChannelDatagram(ChannelDepthDatagram.class, chs.get(i));
            if (depth != null) {
                var copy = new ChannelDepthDatagram(depth);
                copy.setChannel(dstChannel);
                newPing.add(copy);
            }
        }
    }

}
