/*
 * Looks up the plot parameter item of a configuration or ping. When it has none, the method
 * creates one stamped with the owner's time and attaches it, so callers get an item they can write
 * into.
 */
package no.torteno.korona.data.datagrams.subdatagrams.plot;

import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.Ping;

/**
 * Finds or adds the plot parameter items of a configuration or ping.
 */
public final class PlotParameterUtils {

	private PlotParameterUtils() {
	}

	public static PlotParameterConfigSubDatagram getOrCreateConfigSubDatagram(PingConfiguration configuration) {
		PlotParameterConfigSubDatagram item = configuration.getConfigurationItem(PlotParameterConfigSubDatagram.class);
		if (item == null) {
			// A new configuration item takes the time of the raw file configuration. Adding it to
			// the item list lets the next lookup find it instead of creating a second one.
			item = new PlotParameterConfigSubDatagram(configuration.getRawFileConfiguration().getNTDate());
			configuration.getConfigurationItems().add(item);
		}
		return item;
	}

	public static PlotParameterValueSubDatagram getOrCreateValueSubDatagram(Ping ping) {
		PlotParameterValueSubDatagram item = ping.getPingItem(PlotParameterValueSubDatagram.class);
		if (item == null) {
			// A new value item takes the ping's time and is added to the ping, so later calls
			// return this same item.
			item = new PlotParameterValueSubDatagram(ping.getNTDate());
			ping.add(item);
		}
		return item;
	}
}
