package no.torteno.lsss.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature plugins that LSSS created.
 */
public final class PluginManager {

	private final List<FeaturePlugin> plugins = new ArrayList<>();

	public void add(FeaturePlugin plugin) {
		plugins.add(plugin);
	}

	public List<FeaturePlugin> getPlugins() {
		return List.copyOf(plugins);
	}

	/** The plugin of the given class; throws if LSSS did not create one. */
	public <T extends FeaturePlugin> T getFeaturePlugin(Class<T> type) {
		for (FeaturePlugin plugin : plugins) {
			if (type.isInstance(plugin))
				return type.cast(plugin);
		}
		throw new IllegalStateException("No plugin " + type.getSimpleName());
	}
}
