package no.torteno.korona.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import no.torteno.tools.parameter.Name;

/**
 * The service through which {@link ServiceLoader} finds a datagram plugin.
 */
public abstract class DatagramService {

	private final Name name;

	protected DatagramService(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	/** Whether the plugin may be used here (its licence). */
	public abstract boolean canBeUsed();

	public abstract DatagramPlugin createPlugin();

	/** The plugins of the services found that may be used. */
	public static List<DatagramPlugin> loadPlugins() {
		List<DatagramPlugin> plugins = new ArrayList<>();
		for (DatagramService service : ServiceLoader.load(DatagramService.class)) {
			if (service.canBeUsed()) {
				plugins.add(service.createPlugin());
			}
		}
		return plugins;
	}
}
