/*
 * Holds the plugin's single shared help set, built from the prombe help resource folder.
 */
package no.torteno.prombe.lsss.help;

import no.torteno.tools.help.HelpSystemHelpSet;

//get access to helpset

public final class HelpHolder {

   public static final HelpSystemHelpSet helpSet=new HelpSystemHelpSet( "no/torteno/prombe/lsss/resources/help","prombe" );

   private HelpHolder() {
      
   }
   
}
