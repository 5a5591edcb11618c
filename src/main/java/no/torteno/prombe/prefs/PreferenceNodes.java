/*
 * Non-instantiable helper that returns a named child node beneath a fixed user-preferences path.
 */
package no.torteno.prombe.prefs;

import java.util.prefs.Preferences;

public final class PreferenceNodes {

    private PreferenceNodes() {
    }

    public static Preferences nodeFor(String name) {
        return Preferences.userRoot().node("/no/privenix/prombe").node(name);
    }
}
