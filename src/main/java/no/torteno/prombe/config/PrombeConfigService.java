/*
 * Base for PROMBE configuration file services. Each subclass shares one settings context, can be
 * used only when the license grants the PROMBE feature, and keeps its files under the plugin
 * config directory. Subclasses supply the name and the file location.
 */
package no.torteno.prombe.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettingsContext;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public abstract class PrombeConfigService extends ConfigFileService {
        /**
         * One shared context, so every PROMBE service is grouped under the same name and icon.
         */
        public static final ConfigFileSettingsContext CONTEXT = new ConfigFileSettingsContext(
                new Name("Prombe", "PROMBE"), no.torteno.prombe.resources.PluginPaths.icon);

        protected PrombeConfigService(Name name) {
                super(name);
        }

        @Override
        public boolean canBeUsed() {
                return LicenseManager.hasFeature("PROMBE");
        }

        @Override
        public ConfigFileSettingsContext getContext() {
                return CONTEXT;
        }

        @Override
        public Path getInstallationConfigDir() {
                return no.torteno.prombe.resources.PluginPaths.configDir();
        }
}
