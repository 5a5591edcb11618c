package no.torteno.korona.config;

import java.nio.file.Path;

import no.torteno.tools.parameter.FileParameter;

/** The editor of the file that config file settings give for a config file service. */
public abstract class ConfigFileParameterEditor implements FileParameter.Editor {
	private final ConfigFileService configFileService;
	private final ConfigFileSettings settings;

	protected ConfigFileParameterEditor(ConfigFileService configFileService, ConfigFileSettings settings) {
		this.configFileService = configFileService;
		this.settings = settings;
	}

	public ConfigFileService getConfigFileService() {
		return configFileService;
	}

	public ConfigFileSettings getConfigFileSettings() {
		return settings;
	}

	/** The settings' parameter of the file, which saves what the editor makes. */
	public FileParameter getFileParameter() {
		return settings.getFileParameter(configFileService.getName());
	}

	/** The file to edit: the settings' file, else the service's installed example. */
	public Path getFile() {
		Path file = getFileParameter().getFile();
		return file != null ? file : configFileService.getInstallationLocation();
	}
}
