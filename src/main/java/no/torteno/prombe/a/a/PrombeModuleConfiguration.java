/*
 * Describes the PROMBE module configuration, which keeps its files in its own installation
 * subdirectory and edits them with a CdsEditor. The installation location points at an example
 * phantom setup file in that subdirectory, and both editor factories return the same kind of
 * editor. It is marked as a module configuration that cannot be platform specific.
 */
package no.torteno.prombe.a.a;

import java.nio.file.Path;

import no.torteno.korona.computation.CdsEditor;
import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

/**
 * PROMBE module configuration.
 */
public final class PrombeModuleConfiguration extends a {

    public static final Name NAME = new Name("PrombeModuleConfiguration", "PROMBE module configuration");

    public static final String SUB_DIR_NAME = "PrombeModuleSetup";

    public PrombeModuleConfiguration() {
        super(NAME);
    }

    @Override
    public String getInstallationSubDirName() {
        return SUB_DIR_NAME;
    }

    @Override
    public Path getInstallationLocation() {
        // Both path segments come from SUB_DIR_NAME, giving <config
        // dir>/PrombeModuleSetup/PrombeModuleSetup_Example__PHANTOM.cds.
        return getInstallationConfigDir().resolve(getInstallationSubDirName()).resolve(SUB_DIR_NAME + "_Example__PHANTOM.cds");
    }

    @Override
    protected ConfigFileParameterEditor createEditor(ConfigFileSettings context) {
        return new CdsEditor(this, context);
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
    protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings context) {
        // Delegates so that file-parameter editing and ordinary editing both get a CdsEditor bound
        // to this configuration.
        return createEditor(context);
    }

}
