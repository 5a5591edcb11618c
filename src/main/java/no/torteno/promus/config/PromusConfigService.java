/*
 * Common base for the Promus configuration-file services. Every subclass shares one static
 * settings context, is usable only when the license grants the PROMUS feature, and resolves files
 * under the Promus installation config directory. Subclasses supply the name, the subdirectory,
 * the file location and the editor.
 */
package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettingsContext;
import no.torteno.promus.korona.common.PromusPaths;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public abstract class PromusConfigService extends ConfigFileService {

	/**
	 * One static context shared by every Promus config service, so all of them report the same
	 * name and icon.
	 */
	public static final ConfigFileSettingsContext contextSettings = new ConfigFileSettingsContext(
		new Name("Promus", "PROMUS"), PromusPaths.PROMUS_ICON);

	protected PromusConfigService(Name name) {
		super(name);
	}

	@Override
	public boolean canBeUsed() {
		// Gates the service on the license; without the PROMUS feature the service reports itself
		// unusable.
		return LicenseManager.hasFeature("PROMUS");
	}

	@Override
	public ConfigFileSettingsContext getContext() {
		return contextSettings;
	}

	@Override
	public Path getInstallationConfigDir() {
		return PromusPaths.getConfigDir();
	}
}
