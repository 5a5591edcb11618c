/*
 * Replaces the per-channel PROMBE data of each ping with a set of generated phantom channels. The
 * constructor builds a stripped copy of the ping configuration with one neutral transducer, fills
 * the channels list from the module parameters, and declares one output channel per list entry.
 * convertPing then keeps every item that is not per-channel and asks each list entry for a
 * PowerData built from the input ping and the transducer angles. The list order (positional
 * channels, then the optional average, then the optional max) fixes both the channel ids and the
 * output channel numbers.
 */
package no.torteno.prombe.a.c.c;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.misc.TemporaryComputationsConfigurationItem;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.PerChannelDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.prombe.a.b.a.TransducerAngleConfiguration;

final class PhantomComputation extends ConcurrentPingModuleComputation {

    private final PhantomModule module;
    private final TransducerAngleConfiguration angleConfiguration;
    /**
     * Built once in the constructor and only read afterwards; index order equals output channel
     * order.
     */
    private final List<e> channels = new ArrayList<>();

    PhantomComputation(PhantomModule module, ComputationContext context, PingSource ping) {
        super(module, context, ping);
        this.module = module;
        // The message "Not PROMBE data" goes with the failure when the angle item is absent.
        this.angleConfiguration = getRequiredConfigItem(TransducerAngleConfiguration.class, "Not PROMBE data");
        PingConfiguration newConfiguration = ping.getPingConfiguration().createCopy();
        // Only the first transducer is kept and neutralised: zero offsets, beam width 1, gain 0;
        // every new channel is created on it.
        RawFileTransducer transducer = newConfiguration.getRawFileConfiguration().getTransducers().getFirst();
        transducer.setAngleOffsetAlongship(0);
        transducer.setAngleOffsetAthwartship(0);
        transducer.setBeamWidthAlongship(1);
        transducer.setBeamWidthAthwartship(1);
        transducer.setGainAndGainTable(0);
        // A single channel sits at 0, which also avoids dividing by zero in the spacing below.
        if (module.b.getIntValue() == 1) {
            channels.add(new d(module.c.getFloatValue(), 0));
        } else {
            // Positions run evenly from a down to -a; for a = 10 and b = 5 the spacing is 5,
            // giving 10, 5, 0, -5, -10.
            float spacing = 2 * module.a.getFloatValue() / (module.b.getIntValue() - 1);
            for (int i = 0; i < module.b.getIntValue(); i++) {
                channels.add(new d(module.c.getFloatValue(), module.a.getFloatValue() - i * spacing));
            }
        }
        if (module.d.getBooleanValue()) {
            channels.add(new f(module.c.getFloatValue(), new b()));
        }
        if (module.e.getBooleanValue()) {
            channels.add(new f(module.c.getFloatValue(), new a(0)));
        }
        RawFileConfiguration rawFileConfig = newConfiguration.getRawFileConfiguration();
        // Old channels are dropped; the ids added below follow the same order as the channels
        // list.
        rawFileConfig.clearChannels();
        for (int i = 0; i < module.b.getIntValue(); i++) {
            rawFileConfig.newChannel(transducer).setChannelId("PROMBE phantom: y=" + channels.get(i).a());
        }
        if (module.d.getBooleanValue()) {
            rawFileConfig.newChannel(transducer).setChannelId("PROMBE phantom: average");
        }
        if (module.e.getBooleanValue()) {
            rawFileConfig.newChannel(transducer).setChannelId("PROMBE phantom: max");
        }
        // The angle item leaves the published configuration; it is kept in the
        // temporary-computations item when one exists, otherwise it is simply dropped.
        newConfiguration.getConfigurationItems().remove(angleConfiguration);
        TemporaryComputationsConfigurationItem tcc
                = newConfiguration.getConfigurationItem(TemporaryComputationsConfigurationItem.class);
        if (tcc != null) {
            tcc.add(angleConfiguration);
        }
        setNewPingConfiguration(newConfiguration);
    }

    @Override
    protected void convertPing(Ping ping, Ping convertedPing) {

        // Per-channel datagrams are left out because their channel numbers would not match the new
        // channel layout.
        ping.getPingItems().stream()
                .filter(p -> !(p instanceof PerChannelDatagram))
                .forEach(convertedPing::add);

        for (int i = 0; i < module.b.getIntValue(); i++) {
            PowerData powerChannel = channels.get(i).a(ping, angleConfiguration);
            if (powerChannel != null) {
                // Output channels are 1-based; a null result skips that number rather than
                // shifting later channels.
                powerChannel.setChannel(i + 1);
                convertedPing.add(powerChannel);
            }
        }

        if (module.d.getBooleanValue()) {
            // With b positional channels the average entry sits at index b and becomes channel b +
            // 1.
            PowerData powerChannel = channels.get(module.b.getIntValue()).a(ping, angleConfiguration);
            if (powerChannel != null) {
                powerChannel.setChannel(module.b.getIntValue() + 1);
                convertedPing.add(powerChannel);
            }
        }

        if (module.e.getBooleanValue()) {
            // The max entry follows the average when present; for b = 5 with both it is index 6
            // and channel 7, otherwise index 5 and channel 6.
            PowerData powerChannel = channels
                    .get(
                            module.b.getIntValue()
                            + (module.d.getBooleanValue() ? 1 : 0))
                    .a(ping, angleConfiguration);
            if (powerChannel != null) {
                powerChannel.setChannel(
                        module.b.getIntValue()
                        + (module.d.getBooleanValue() ? 1 : 0)
                        + 1);
                convertedPing.add(powerChannel);
            }
        }
    }

    @Override
    public Bot0Datagram convertBot0(Bot0Datagram bot) {
        // Built only from the original time and the number of generated channels.
        return new Bot0Datagram(
                bot.getNTDate(), channels.size());
    }

}
