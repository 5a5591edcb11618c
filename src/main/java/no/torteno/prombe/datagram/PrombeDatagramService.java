/*
 * Provides the PROMBE datagram plugin when the license has the PROMBE feature. Creating that
 * plugin loads Con1DatagramPlugin, which registers the CON1 converter.
 */
package no.torteno.prombe.datagram;

import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public final class PrombeDatagramService extends DatagramService {
        public PrombeDatagramService() {
                super(new Name("Prombe", "PROMBE"));
        }

        @Override
        public boolean canBeUsed() {
                return LicenseManager.hasFeature("PROMBE");
        }

        @Override
        public DatagramPlugin createPlugin() {
                // Without the license this path throws, so the converter is not registered through
                // it.
                if (!canBeUsed()) {
                        throw new UnsupportedOperationException();
                }

                return new Con1DatagramPlugin(getName());
        }
}
