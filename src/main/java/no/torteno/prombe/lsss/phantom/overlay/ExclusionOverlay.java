/*
 * Binds the generic exclusion phantom overlay to PROMBE by handing it the ping exclusion object
 * taken from the engine's ping data.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.ExclusionPhantomOverlay;
import no.torteno.prombe.lsss.PrombePlugin;

public final class ExclusionOverlay extends ExclusionPhantomOverlay {
    public ExclusionOverlay(ModuleInfo<PrombePlugin> info,
            BasePhantomEchogramModule echogram) {
        super(info, echogram, info.plugin().getEngine().getPingData().getPingExclusion());
    }

}
