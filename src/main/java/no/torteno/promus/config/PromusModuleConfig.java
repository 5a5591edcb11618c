/*
 * Configuration-file service for the Promus module setup. It points at a fixed example .cds file
 * inside the PromusModuleSetup subdirectory and edits it with a CdsEditor. It marks itself as a
 * module configuration that cannot be platform-specific.
 */
package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.computation.CdsEditor;
import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

public final class PromusModuleConfig extends PromusConfigService {

	public final static Name moduleName = new Name(
		"PromusModuleConfiguration",
		"PROMUS module configuration");
	public final static String moduleSubDirName = "PromusModuleSetup";

	public PromusModuleConfig() {
		super(moduleName);
	}

	@Override
	public String getInstallationSubDirName() {
		return moduleSubDirName;
	}

	@Override
	public Path getInstallationLocation() {
		// Resolves to <config dir>/PromusModuleSetup/PromusModuleSetup_Example01__NORMAL.cds,
		// since moduleSubDirName is used both as the directory and as the file name prefix.
		return getInstallationConfigDir().
			resolve(getInstallationSubDirName()).
			resolve(moduleSubDirName + "_Example01__NORMAL.cds");
	}

	protected ConfigFileParameterEditor createCdsEditor(ConfigFileSettings settings) {
		return new CdsEditor(this, settings);
	}

	@Override
	public boolean isModuleConfiguration() {
		return true;
	}

	@Override
	public boolean canBePlatformSpecific() {
		return false;
	}

	/**
	 * The framework's file-parameter editor hook goes through createCdsEditor, so subclass-free
	 * changes to the editor belong there.
	 */
	@Override
	protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
		return createCdsEditor(settings);
	}
}
