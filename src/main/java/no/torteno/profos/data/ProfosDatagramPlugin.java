/*
 * Plugin that adds no datagram types of its own. Its static initializer sets the global
 * Raw1Datagram.toPingItem hook to build Raw1ChannelData when this class is first initialized, for
 * example when the service creates a plugin.
 */
package no.torteno.profos.data;

import java.util.List;

import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.raw1.channel.Raw1ChannelData;
import no.torteno.tools.parameter.Name;

final class ProfosDatagramPlugin extends DatagramPlugin {
    
    static {
        Raw1Datagram.toPingItem = Raw1ChannelData::new;
    }

    ProfosDatagramPlugin(Name pluginName) {
        super(pluginName);
    }

    @Override
    public List<DatagramType> getDatagramTypes() {
        return List.of();
    }

    @Override
    public List<DatagramSubType> getSubDatagramTypes() {
        return List.of();
    }
}
