/*
 * Exposes the PROMBE module to the plugin framework; canBeUsed asks LicenseManager for the PROMBE
 * feature, and createPlugin throws UnsupportedOperationException unless that check passes,
 * otherwise returning a new PrombePlugin.
 */
package no.torteno.prombe.module;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public final class PrombeModuleService extends ModuleService {

    public PrombeModuleService() {
        super(new Name("PrombeModule", "PROMBE"));
    }

    @Override
    public boolean canBeUsed() {
        return LicenseManager.hasFeature("PROMBE");
    }

    @Override
    public ModulePlugin createPlugin() {
        if (!canBeUsed()) {
            throw new UnsupportedOperationException();
        }
        return new PrombePlugin();
    }
}
