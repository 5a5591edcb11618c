/*
 * Configuration service for the PROMBE module setup file, which is edited with a CdsEditor instead
 * of a plain parameter editor. The license check, settings context and config directory come from
 * PrombeConfigService. This class fixes the sub-directory, the file name and the module-level
 * flags.
 */
package no.torteno.prombe.config;

import java.nio.file.Path;

import no.torteno.korona.computation.CdsEditor;
import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

public final class ModuleConfiguration extends PrombeConfigService {
        public static final Name MODULE_NAME = new Name("PrombeModuleConfiguration", "PROMBE module configuration");

        public ModuleConfiguration() {
                super(MODULE_NAME);
        }

        @Override
        public String getInstallationSubDirName() {
                return "PrombeModuleSetup";
        }

        @Override
        public Path getInstallationLocation() {
                // Resolves to the config dir, then the PrombeModuleSetup sub-directory, then a
                // fixed .cds file name. The middle step reuses getInstallationSubDirName, so the
                // two cannot drift apart.
                return getInstallationConfigDir().resolve(getInstallationSubDirName()).resolve("PrombeModuleSetup_Example__PHANTOM.cds");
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
