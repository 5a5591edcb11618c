/*
 * Service entry that offers the remote analysis plugin only when the license reports the REMOTE
 * feature.
 */
package no.privenix.remote.analysis;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;

public final class LsssRemoteService extends ModuleService
{
  public LsssRemoteService()
  {
    super(new Name("LsssRemoteModule"));
  }

  @Override
  public boolean canBeUsed()
  {
    return LicenseManager.hasFeature("REMOTE");
  }

  @Override
  public ModulePlugin createPlugin()
  {
    // Guards direct calls, so creating the plugin without the feature throws instead of returning
    // a plugin.
    if (!canBeUsed())
    {
      throw new UnsupportedOperationException();
    }
    return new LsssRemotePlugin();
  }
}
