/*
 * Gives each named node of user preferences as a child of one fixed application node under the
 * user root.
 */
package no.torteno.promus.display;

import java.util.prefs.Preferences;

public final class PromusPreferences {

    private PromusPreferences() {

    }

    /**
     * The same name always maps to the same node path, so callers that pass one name share their
     * stored values.
     */
    public static Preferences forNode(String node) {
        return Preferences.userRoot().node("/no/privenix/promus").node(node);
    }
}
