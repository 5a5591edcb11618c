package no.torteno.promus.lsss.gui.phantom.overlays;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.promus.lsss.PromusPlugin;

/**
 * Greys out the PROMUS pings of the phantom echogram that are excluded.
 */
public final class ExclusionPhantomOverlay extends no.torteno.lsss.util.phantom.echogram.overlays.ExclusionPhantomOverlay {

	public ExclusionPhantomOverlay(ModuleInfo<PromusPlugin> info, BasePhantomEchogramModule echogram) {
		super(info, echogram, info.plugin().getEngine().getPingExclusion());
	}
}
