/*
 * Holds one shared help set, built from a classpath help folder and a name; never instantiated.
 */
package no.torteno.profos.resources;

import no.torteno.tools.help.HelpSystemHelpSet;

public final class HelpSets {

    public static final HelpSystemHelpSet helpSet = new HelpSystemHelpSet("no/torteno/profos/korona/resources/help", "profos-korona");
    
    private HelpSets() {
        super();
    }

}
