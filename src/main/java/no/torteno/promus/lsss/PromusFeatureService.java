/*
 * Registers PROMUS with the host under a fixed Name and supplies its icon. It creates a
 * PromusPlugin only when canBeUsed allows it, and otherwise throws UnsupportedOperationException.
 */
package no.torteno.promus.lsss;

import java.io.File;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.promus.core.resources.PreprocessedIcons;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.svg.SvgIcon;
import no.privenix.privenix.LicenseManager;

public class PromusFeatureService extends FeatureService {

    public static final Name promusName = new Name("Promus", "PROMUS");

    public PromusFeatureService() {
        super(promusName);
    }

    @Override
    public SvgIcon getIcon() {
        return PreprocessedIcons.promusIcon;
    }

    @Override
    public boolean canBeUsed() {
        // During a smoke-test run on a system whose file separator is '/', the feature is reported
        // unusable whatever the license says; in every other case the license must grant the
        // PROMUS feature.
        if (Utils.isSmokeTestRun() && File.separatorChar == '/') {
            return false;
        }
        return LicenseManager.hasFeature("PROMUS");
    }

    @Override
    public FeaturePlugin createPlugin(LSSS parent) {
        if (!canBeUsed()) {
            throw new UnsupportedOperationException();
        }
        return new PromusPlugin(this, parent);
    }

}
