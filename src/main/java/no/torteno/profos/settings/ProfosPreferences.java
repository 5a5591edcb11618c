/*
 * Returns per-user preference nodes, each a named child under one fixed absolute path.
 */
package no.torteno.profos.settings;

import java.util.prefs.Preferences;

public final class ProfosPreferences {

    private ProfosPreferences() {}

    public static Preferences node(String name) {

        return Preferences.userRoot().node("/no/privenix/profos").node(name);

    }

}
