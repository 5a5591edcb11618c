/*
 * Configuration file service for the PROFOS module setup, stored under the ProfosModuleSetup
 * subdirectory of the PROFOS config directory and edited with a CDS editor. The file parameter
 * editor that the base framework asks for is built through createCdsEditor. The service reports
 * itself as a module configuration that is never platform specific.
 */
package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.computation.CdsEditor;
import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

public final class ProfosModuleConfigFile extends ProfosConfigFileService {

    public static final Name MODULE_NAME = new Name("ProfosModuleConfiguration", "PROFOS module configuration");

    public static final String SUB_DIR_NAME = "ProfosModuleSetup";

    public ProfosModuleConfigFile() {
        super(MODULE_NAME);
    }

    @Override
    public String getInstallationSubDirName() {
        return SUB_DIR_NAME;
    }

    @Override
    public Path getInstallationLocation() {
        // The installed file is a fixed example CDS file inside the subdirectory named by
        // SUB_DIR_NAME, so the location ignores any settings.
        return getInstallationConfigDir().resolve(getInstallationSubDirName()).resolve("ProfosModuleSetup_Example__PENCIL.cds");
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

    @Override
    protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
        return createCdsEditor(settings);
    }

}
