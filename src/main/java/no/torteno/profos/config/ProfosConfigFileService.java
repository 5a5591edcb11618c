/*
 * Shared base for the PROFOS configuration file services. Subclasses pass their own name to the
 * constructor and supply their own file locations and editors. This class fixes the common
 * settings context, ties availability to the PROFOS license feature, and roots every installation
 * path at the PROFOS resource config directory.
 */
package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettingsContext;
import no.torteno.profos.resources.ProfosResources;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

/**
 * Base class for PROFOS configuration file services.
 *
 */
public abstract class ProfosConfigFileService extends ConfigFileService {

    /**
     * Settings context used for the PROFOS configuration files.
     */
    public static final ConfigFileSettingsContext SETTINGS_CONTEXT
            = new ConfigFileSettingsContext(new Name("Profos", "PROFOS"), ProfosResources.icon);

    protected ProfosConfigFileService(Name name) {
        super(name);
    }

    @Override
    public boolean canBeUsed() {
        // Availability depends only on this license feature check.
        return LicenseManager.hasFeature("PROFOS");
    }

    @Override
    public ConfigFileSettingsContext getContext() {
        return SETTINGS_CONTEXT;
    }

    @Override
    public Path getInstallationConfigDir() {
        return ProfosResources.configDir();
    }

}
