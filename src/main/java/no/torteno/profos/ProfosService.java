/*
 * Registers the feature under the name "Profos" and supplies its icon. It creates a ProfosPlugin
 * only when the licence manager reports the "PROFOS" feature.
 */
package no.torteno.profos;

import no.torteno.profos.resources.ProfosResources;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.svg.SvgIcon;
import no.privenix.privenix.LicenseManager;

public final class ProfosService extends FeatureService {
  public static final Name name = new Name("Profos", "PROFOS");

  public ProfosService() {
    super(name);
  }

  @Override
  public SvgIcon getIcon() {
    return ProfosResources.icon;
  }

  @Override
  public boolean canBeUsed() {
    return LicenseManager.hasFeature("PROFOS");
  }

  @Override
  public FeaturePlugin createPlugin(LSSS lsss) {
    // Checked again here, so no plugin is built without the licence even when a caller skips
    // canBeUsed.
    if (!canBeUsed()) {
      throw new UnsupportedOperationException();
    }

    return new ProfosPlugin(this, lsss);
  }
}
