/*
 * Registers PROMBE as an optional LSSS feature with a name and an icon. The feature counts as
 * usable only when the license manager reports a "PROMBE" feature. createPlugin repeats that check
 * before building a PrombePlugin, so an unlicensed call fails instead of returning a plugin.
 */
package no.torteno.prombe.lsss;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.prombe.common.icons.IconResources;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.svg.SvgIcon;
import no.privenix.privenix.LicenseManager;

public class PrombeService extends FeatureService {

    /**
     * Shared name that identifies the feature to the host.
     */
    public static final Name NAME = new Name("Prombe", "PROMBE");

    public PrombeService() {
        super(NAME);
    }

    @Override
    public SvgIcon getIcon() {
        return IconResources.icon;
    }

    @Override
    public boolean canBeUsed() {
        return LicenseManager.hasFeature("PROMBE");
    }

    @Override
    public FeaturePlugin createPlugin(LSSS lsss) {
        // Throws UnsupportedOperationException without a message when the license feature is
        // missing.
        if (!canBeUsed()) {
            throw new UnsupportedOperationException();
        }
        return new PrombePlugin(this, lsss);
    }
}
