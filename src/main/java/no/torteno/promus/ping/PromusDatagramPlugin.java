/*
 * Plugin that registers the Promus datagram types and the sub-datagram type with the datagram
 * framework. When loaded, it also installs a CON1 converter for the MS70 and MBS keys. That
 * converter builds a BeamGridPingItem and yields null for an invalid CON1.
 */
package no.torteno.promus.ping;

import java.util.List;
import java.util.function.Function;

import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.tools.parameter.Name;

final class PromusDatagramPlugin extends DatagramPlugin {

	static {
		// Runs once at class initialisation, so the converters are registered before any plugin
		// instance exists.
		Function<Con1Datagram, PingItem> converter =
			Con1PingItemFactory::parse;

		Con1Datagram.addPingItemConverter(converter, "MS70");
		Con1Datagram.addPingItemConverter(converter, "MBS");
	}

	PromusDatagramPlugin(Name name) {
		super(name);
	}

	@Override
	public List<DatagramType> getDatagramTypes() {
		// Types listed here are the ones the framework can read; a new datagram class must be
		// added to this list.
		return List.of(
			ChannelDepthDatagram.DATAGRAM_TYPE,
			TransducerPoseDatagram.DATAGRAM_TYPE,
			NtDatesTocDatagram.DATAGRAM_TYPE,
			ChannelIndexDatagram.DATAGRAM_TYPE);
	}

	@Override
	public List<DatagramSubType> getSubDatagramTypes() {
		return List.of(ExcludedPingsTocDatagram.DATAGRAM_SUB_TYPE);
	}
}
