/*
 * Loads the promus help set once, at class initialization, from a bundled resource folder; no
 * instances can be created.
 */
package no.torteno.promus.lsss.help;

import no.torteno.tools.help.HelpSystemHelpSet;

public final class HelpResources {

  public static final HelpSystemHelpSet helpSet;

  static {
    helpSet = new HelpSystemHelpSet("no/torteno/promus/lsss/resources/help", "promus");
  }

  private HelpResources() {}

}
