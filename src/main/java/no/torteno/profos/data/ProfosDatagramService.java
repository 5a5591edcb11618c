/*
 * Registers the PROFOS datagram plugin under the name Profos, usable only with the PROFOS license
 * feature.
 */
package no.torteno.profos.data;

import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

/**
 * Datagram/Raw1 datagram service for PROFOS recordings.
 *
 */
public final class ProfosDatagramService extends DatagramService {

    public ProfosDatagramService() {
        super(new Name("Profos", "PROFOS"));
    }

    @Override
    public boolean canBeUsed() {
        return LicenseManager.hasFeature("PROFOS");
    }

    @Override
    public DatagramPlugin createPlugin() {
        // Without the license this throws instead of returning a plugin.
        if (!canBeUsed()) {
            throw new UnsupportedOperationException();
        }
        return new ProfosDatagramPlugin(getName());
    }
}
