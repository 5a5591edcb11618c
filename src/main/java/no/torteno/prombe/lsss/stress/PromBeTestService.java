/*
 * Feature service for the PROMBE stress test, offered only when the license includes the PROMBE
 * feature and test features are enabled. When usable, it creates a StressTestPlugin for the given
 * LSSS instance.
 */
package no.torteno.prombe.lsss.stress;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.prombe.common.icons.IconResources;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.svg.SvgIcon;
import no.privenix.privenix.LicenseManager;

public final class PromBeTestService extends FeatureService {

    public PromBeTestService() {
        super(new Name("PrombeTest", "PROMBE test"));
    }

    @Override
    public SvgIcon getIcon() {
        return IconResources.ICON;
    }

    @Override
    public boolean canBeUsed() {
        return LicenseManager.hasFeature("PROMBE") && Utils.useTestFeatures();
    }

    @Override
    public FeaturePlugin createPlugin(LSSS lsss) {
        // The same check as canBeUsed guards creation, so an unusable service throws instead of
        // creating a plugin.
        if (!canBeUsed()) { throw new UnsupportedOperationException(); }
        return new StressTestPlugin(this, lsss);
    }

}
