package no.torteno.korona.config;

import java.nio.file.Path;

import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

/**
 * A kind of configuration file of a plugin (transducer file, module setup…), found through ServiceLoader: its
 * files lie in a sub-folder of the plugin's config folder, beside an installed example, and it makes their editor.
 */
public abstract class ConfigFileService {
	private final Name name;

	protected ConfigFileService(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	/** Whether the plugin may be used (its licence check). */
	public abstract boolean canBeUsed();

	public abstract ConfigFileSettingsContext getContext();

	/** The plugin's config folder. */
	public abstract Path getInstallationConfigDir();

	/** The sub-folder of the config folder that holds the files of this kind. */
	public abstract String getInstallationSubDirName();

	/** The example file installed with the plugin. */
	public abstract Path getInstallationLocation();

	/** Whether the files are module setups (.cds). */
	public boolean isModuleConfiguration() {
		return false;
	}

	/** Whether a platform (vessel) may have a file of its own. */
	public boolean canBePlatformSpecific() {
		return true;
	}

	/** The editor of the file that the settings give for this kind. */
	protected abstract FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings);

	/** The folder of the files of this kind. */
	public Path getConfigDir() {
		return getInstallationConfigDir().resolve(getInstallationSubDirName());
	}
}
