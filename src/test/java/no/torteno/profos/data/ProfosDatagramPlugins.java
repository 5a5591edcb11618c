package no.torteno.profos.data;

import java.util.function.Function;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.ping.items.PingItem;

/**
 * The PROFOS datagram plugin as its service creates it, for tests in other packages (no licence is stored here).
 */
public final class ProfosDatagramPlugins {

	/** The RAW1 hook that loading the plugin class sets, once in a run: kept to set it again after {@link #removeHook()}. */
	private static final Function<Raw1Datagram, ? extends PingItem> HOOK;

	static {
		// The instance is dropped; only its side effect of setting Raw1Datagram.toPingItem is
		// wanted.
		new ProfosDatagramPlugin(new ProfosDatagramService().getName());
		// Read at once, because a removeHook before a later formats() would otherwise lose the
		// hook for the rest of the run.
		HOOK = Raw1Datagram.toPingItem;
	}

	private ProfosDatagramPlugins() {
	}

	/** Data formats with the datagram types of korona and of the PROFOS plugin, with the RAW1 hook its loading set. */
	public static DataFormatManager formats() {
		var types = new DatagramTypeManager();
		types.addPlugin(new ProfosDatagramPlugin(new ProfosDatagramService().getName()));
		// Set anew on each call, since a test class's removeHook may have run after this class was
		// loaded.
		Raw1Datagram.toPingItem = HOOK;
		return new DataFormatManager(types);
	}

	/** Takes the plugin's RAW1 hook away again, for the tests that follow. */
	public static void removeHook() {
		// The identity keeps each RAW1 datagram as its own ping item.
		Raw1Datagram.toPingItem = d -> d;
	}
}
