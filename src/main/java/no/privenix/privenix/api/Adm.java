/*
 * Non-instantiable static helper that passes a username to LicenseManager.hasFeature and returns
 * its answer unchanged.
 */
package no.privenix.privenix.api;

import no.privenix.privenix.LicenseManager;

public final class Adm {
    private Adm() {
    }

    public static boolean ok(String username) {
        return LicenseManager.hasFeature(username);
    }
}
