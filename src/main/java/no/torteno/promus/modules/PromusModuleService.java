/*
 * Decides whether the PROMUS plugin is available and builds the plugin only in that case.
 */
package no.torteno.promus.modules;

import java.io.File;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public final class PromusModuleService extends ModuleService {

    public PromusModuleService() {
        super(new Name("Promus", "PROMUS"));
    }

    @Override
    public boolean canBeUsed() {
        // During smoke test runs the plugin is off on platforms whose file separator is '/'.
        // Otherwise availability rests on the PROMUS licence feature.
        if (Utils.isSmokeTestRun()) {
            final boolean platformIsUnix = File.separatorChar == '/';
            if (platformIsUnix) {
                return false;
            }
        }
        return LicenseManager.hasFeature("PROMUS");
    }

    @Override
    public ModulePlugin createPlugin() {
        // Re-checks availability, so no plugin is created while canBeUsed is false.
        if (!canBeUsed()) {
            throw new UnsupportedOperationException();
        }
        return new PromusModulePlugin();
    }

}
