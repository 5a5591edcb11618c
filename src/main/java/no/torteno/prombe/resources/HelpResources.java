/*
 * Non-instantiable holder for the shared help set loaded from the plugin's help resource path.
 */
package no.torteno.prombe.resources;

import no.torteno.tools.help.HelpSystemHelpSet;

public final class HelpResources {

    public static final HelpSystemHelpSet helpSet = new HelpSystemHelpSet("no/torteno/prombe/korona/resources/help", "prombe-korona");

    private HelpResources() {
    }
}
