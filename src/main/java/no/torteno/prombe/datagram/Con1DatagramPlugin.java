/*
 * Datagram plugin that declares no datagram types of its own. Loading the class registers
 * Con1ItemFactory as a ping item converter for CON1 datagrams.
 */
package no.torteno.prombe.datagram;

import java.util.List;

import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.tools.parameter.Name;

final class Con1DatagramPlugin extends DatagramPlugin {
        static {
                // Runs once when the class is initialised, so the converter is in place as soon as
                // PrombeDatagramService creates the first plugin.
                Con1Datagram.addPingItemConverter(Con1ItemFactory::create, "ME70");
        }

        Con1DatagramPlugin(Name name) {
                super(name);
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
