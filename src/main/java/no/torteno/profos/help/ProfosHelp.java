/*
 * Holds one shared help set, built from a resource path and the id "profos", in a static field;
 * the class has no instances.
 */
package no.torteno.profos.help;

import no.torteno.tools.help.HelpSystemHelpSet;

public final class ProfosHelp {

    public static final HelpSystemHelpSet helpSet = new HelpSystemHelpSet("no/torteno/profos/lsss/resources/help", "profos");

    private ProfosHelp() {
    }

}
