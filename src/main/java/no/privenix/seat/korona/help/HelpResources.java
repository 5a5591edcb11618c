/*
 * Exposes one shared help set, built when the class loads, from a class that cannot be
 * instantiated.
 */
package no.privenix.seat.korona.help;

import no.torteno.tools.help.HelpSystemHelpSet;

public final class HelpResources {
  public static final HelpSystemHelpSet helpSet = new HelpSystemHelpSet("no/privenix/seat/korona/resources/help", "seat-korona");

  private HelpResources() {}
}
