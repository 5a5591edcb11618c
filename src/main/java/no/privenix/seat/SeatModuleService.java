/*
 * Offers the SeatModule service, whose plugin is created only when the license manager reports the
 * SEAT feature; otherwise createPlugin throws UnsupportedOperationException.
 */
package no.privenix.seat;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public final class SeatModuleService extends ModuleService {
	public SeatModuleService() {
		super(new Name("SeatModule"));
	}

	@Override
	public boolean canBeUsed() {
		return LicenseManager.hasFeature("SEAT");
	}

	@Override
	public ModulePlugin createPlugin() {
		if (!canBeUsed()) {
			throw new UnsupportedOperationException();
		}
		return new SeatPlugin();
	}
}
