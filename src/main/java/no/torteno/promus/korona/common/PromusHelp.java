package no.torteno.promus.korona.common;

import no.torteno.tools.help.HelpSystemHelpSet;

/**
 * Holds only the help set; the private constructor prevents instances.
 */
public final class PromusHelp {

    /**
     * The help set with help topics for Promus Korona.
     */
    public static final HelpSystemHelpSet HELP_SET = new HelpSystemHelpSet("no/torteno/promus/korona/resources/help", "promus-korona");

    private PromusHelp() {
    }

}
