package no.torteno.korona.plugins;

import java.util.List;

import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.tools.parameter.Name;

/**
 * A plugin of datagram types. Loading it may also set the hooks that turn korona's datagrams into its own
 * ping items ({@code Raw1Datagram.toPingItem}, {@code Con1Datagram.addPingItemConverter}).
 */
public abstract class DatagramPlugin {

	private final Name name;

	protected DatagramPlugin(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	public abstract List<DatagramType> getDatagramTypes();

	public abstract List<DatagramSubType> getSubDatagramTypes();
}
