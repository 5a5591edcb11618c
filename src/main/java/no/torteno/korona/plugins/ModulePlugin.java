package no.torteno.korona.plugins;

import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/**
 * A plugin of computation modules: it tells which modules it has, its help, where its module setups are kept,
 * and which visualizer suits data it knows.
 */
public abstract class ModulePlugin {

	private final Name name;

	protected ModulePlugin(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	/** Adds the modules of the plugin to {@code collector}. */
	public abstract void addModuleInfos(ModuleInfoCollector collector);

	/** The help of the plugin's modules; null if it has none. */
	public @Nullable HelpSystemHelpSet getHelpSet() {
		return null;
	}

	/** The folder, under the module setup folder, of this plugin's module setups. */
	public String getModuleConfigurationSubDirName() {
		return name.persistentName() + "ModuleSetup";
	}

	/** The visualizer to show data of {@code configuration} with; null if the plugin does not know the data. */
	public @Nullable VisualizerModule getDefaultVisualizerModule(PingConfiguration configuration, @Nullable VisualizerModule current) {
		return null;
	}
}
