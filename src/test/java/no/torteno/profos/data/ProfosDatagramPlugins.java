package no.torteno.profos.data;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Raw1Datagram;

/**
 * The PROFOS datagram plugin as its service creates it, for tests in other packages (no licence is stored here).
 */
public final class ProfosDatagramPlugins {

	private ProfosDatagramPlugins() {
	}

	/** Data formats with the datagram types of korona and of the PROFOS plugin, whose loading sets the RAW1 hook. */
	public static DataFormatManager formats() {
		var types = new DatagramTypeManager();
		types.addPlugin(new ProfosDatagramPlugin(new ProfosDatagramService().getName()));
		return new DataFormatManager(types);
	}

	/** Takes the plugin's RAW1 hook away again, for the tests that follow. */
	public static void removeHook() {
		Raw1Datagram.toPingItem = d -> d;
	}
}
