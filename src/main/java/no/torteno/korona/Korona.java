package no.torteno.korona;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;

/**
 * The korona processing engine: the data formats and datagram types, and the module plugins and configuration
 * file services that {@link ServiceLoader} finds and whose licence allows them.
 */
public final class Korona {

	public static final String VERSION = "1.0";
	private final DatagramTypeManager datagramTypeManager = new DatagramTypeManager();
	private final DataFormatManager dataFormatManager = new DataFormatManager(datagramTypeManager);
	private final List<ModulePlugin> modulePlugins = new ArrayList<>();
	private final List<ConfigFileService> configFileServices = new ArrayList<>();

	public Korona() {
		DatagramService.loadPlugins().forEach(datagramTypeManager::addPlugin);
		for (ModuleService service : ServiceLoader.load(ModuleService.class)) {
			if (service.canBeUsed()) {
				modulePlugins.add(service.createPlugin());
			}
		}
		for (ConfigFileService service : ServiceLoader.load(ConfigFileService.class)) {
			if (service.canBeUsed()) {
				configFileServices.add(service);
			}
		}
	}

	/** Where korona is installed: the system property {@code korona.home}, else the working folder. */
	public static Path getInstallationDir() {
		return Path.of(System.getProperty("korona.home", System.getProperty("user.dir")));
	}

	public DataFormatManager getDataFormatManager() {
		return dataFormatManager;
	}

	public DatagramTypeManager getDatagramTypeManager() {
		return datagramTypeManager;
	}

	public List<ModulePlugin> getModulePlugins() {
		return modulePlugins;
	}

	public List<ConfigFileService> getConfigFileServices() {
		return configFileServices;
	}

	/** Settings of the configuration files of the services. */
	public ConfigFileSettings createConfigFileSettings() {
		return new ConfigFileSettings(configFileServices);
	}
}
