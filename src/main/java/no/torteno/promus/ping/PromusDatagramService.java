/*
 * Service that exposes the Promus datagram plugin only when the license grants the PROMUS feature.
 */
package no.torteno.promus.ping;

import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public final class PromusDatagramService extends DatagramService {

	public PromusDatagramService() {
		super(new Name("Promus","PROMUS"));
	}

	@Override
	public boolean canBeUsed() {
		return LicenseManager.hasFeature("PROMUS");
	}

	@Override
	public DatagramPlugin createPlugin() {
		// Refuses to create the plugin without the license, so callers should check canBeUsed
		// first.
		if (!canBeUsed()) {
			throw new UnsupportedOperationException();
		}
		return new PromusDatagramPlugin(getName());
	}
}
