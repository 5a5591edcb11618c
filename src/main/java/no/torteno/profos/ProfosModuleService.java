/*
 * Gates the plugin on a licence feature: canBeUsed asks the license manager for the PROFOS
 * feature, and createPlugin builds the plugin only when that check passes.
 */
package no.torteno.profos;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

/**
 * Service that creates the PROFOS plugin if it can be used.
 */
public final class ProfosModuleService extends ModuleService {

	public ProfosModuleService() {
		super(new Name("ProfosModule", "PROFOS"));
	}

	@Override
	public boolean canBeUsed() {
		return LicenseManager.hasFeature("PROFOS");
	}

	@Override
	public ModulePlugin createPlugin() {
		// The check is repeated here, so a caller that skips canBeUsed still gets an
		// UnsupportedOperationException instead of an unlicensed plugin.
		if (!canBeUsed()) {
			throw new UnsupportedOperationException();
		}
		return new ProfosModulePlugin();
	}
}
